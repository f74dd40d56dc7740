/*
 * Bundles a FrameLayout, a LinearLayout and an int position into one mutable holder.
 */
package fullscreen.callerid.hdcaller.details.model;

import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class ListAdd {
    public FrameLayout fa;
    public LinearLayout adView;
    public int position;
}
