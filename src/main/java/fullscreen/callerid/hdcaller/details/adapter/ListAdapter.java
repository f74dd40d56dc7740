/*
 * Adapter for the rows of the button style dialog. Each row shows the accept, decline and end-call
 * images at its position. getCount uses the array passed in, but the images come from Util.accept,
 * Util.decline and Util.endcall. A position past any of those arrays fails. A row tap casts the
 * context to FullScreenCaller__Setting and calls setRowPosition, so the adapter works only inside
 * that screen.
 */
package fullscreen.callerid.hdcaller.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import fullscreen.callerid.hdcaller.details.FullScreenCaller__Setting;
import fullscreen.callerid.hdcaller.details.R;
import fullscreen.callerid.hdcaller.details.Util;

// the rows of the button style dialog: a tap on a row hands its position to the Setting screen
public class ListAdapter extends BaseAdapter {
	Context context;
	/**
	 * Only the count and getItem read it.
	 */
	int[] accept;

	public ListAdapter(Context context, int[] accept) {
		this.context = context;
		this.accept = accept;
	}

	@Override
	public int getCount() {
		return accept.length;
	}

	@Override
	public Object getItem(int position) {
		return accept[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflated without attaching, because the ListView adds the row itself.
		View row = convertView == null ? LayoutInflater.from(context).inflate(R.layout.list_row, parent, false) : convertView;
		((ImageView) row.findViewById(R.id.rowAccept)).setImageResource(Util.accept[position]);
		((ImageView) row.findViewById(R.id.rowDecline)).setImageResource(Util.decline[position]);
		((ImageView) row.findViewById(R.id.rowEnd)).setImageResource(Util.endcall[position]);
		// The listener is set again on every bind, so a recycled row reports its current position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((FullScreenCaller__Setting) context).setRowPosition(position);
			}
		});
		return row;
	}
}
