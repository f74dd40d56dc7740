/*
 * Adapter for the text colour grid, one square TextView per hex string. Each swatch is filled with
 * its colour and shows a check mark when its position equals Util.selectedColor. The mark is
 * recomputed on every getView, so it moves after the data set is redrawn.
 */
package fullscreen.callerid.hdcaller.details.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fullscreen.callerid.hdcaller.details.Util;

// the swatches of the text colour grid; the chosen one is marked
public class ColorAdapter extends BaseAdapter {
	Context context;
	/**
	 * Hex strings that Color.parseColor accepts, such as "#F44336"; an unparsable one throws in
	 * getView.
	 */
	String[] colors;

	public ColorAdapter(Context context, String[] colors) {
		this.context = context;
		this.colors = colors;
	}

	@Override
	public int getCount() {
		return colors.length;
	}

	@Override
	public Object getItem(int position) {
		return colors[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView swatch = convertView == null ? new TextView(context) : (TextView) convertView;
		// 56 dp in pixels, used as the row height.
		int size = (int) (56 * context.getResources().getDisplayMetrics().density);
		swatch.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
		swatch.setGravity(Gravity.CENTER);
		int color = Color.parseColor(colors[position]);
		swatch.setBackgroundColor(color);
		// the mark takes black or white, whichever reads on the swatch
		swatch.setTextColor(Color.red(color) + Color.green(color) + Color.blue(color) > 384 ? Color.BLACK : Color.WHITE);
		// Unselected swatches get empty text, so a recycled view loses its old mark.
		swatch.setText(position == Util.selectedColor ? "\u2713" : "");
		return swatch;
	}
}
