/*
 * Spinner adapter over font file names that draws each name in its own font. Both the closed
 * spinner view and the drop-down rows go through inFont. inFont loads assets/fonts/<name> and sets
 * it as the typeface. It relies on the default spinner layouts having a TextView as root.
 */
package fullscreen.callerid.hdcaller.details.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

// the font spinner: each entry shows its font name in that font
public class SpinnerAdapter extends ArrayAdapter<String> {

	public SpinnerAdapter(Context context, String[] fontFiles) {
		super(context, android.R.layout.simple_spinner_item, fontFiles);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return inFont(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return inFont(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The typeface is created from the asset on every bind; a name with no file under assets/fonts
	 * makes createFromAsset throw.
	 */
	private View inFont(int position, View view) {
		((TextView) view).setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + getItem(position)));
		return view;
	}
}
