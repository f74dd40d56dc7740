/*
 * Sets the app up on launch and lets the user pick the call screen theme. onCreate initialises the
 * DBManager photo table, loads Prefs and requests the call, contact and storage permissions. It
 * schedules the daily reminder only while Prefs.check_noti is false. A grid shows the
 * Util.mThumbIds thumbnails, and the entry equal to Prefs.imageposition is framed. A tap saves the
 * new position and redraws the grid. settings and contacts take a View, as click handlers do, and
 * open the Settings and Contacts screens.
 */
package fullscreen.callerid.hdcaller.details;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

/**
 * The launcher: sets up the photo table, the permissions and the daily reminder, lets the user
 * choose the theme of the call screens and opens Settings and Contacts.
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * Requested together with request code 1 on every launch.
	 */
	static final String[] PERMISSIONS = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG,
			Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.READ_CONTACTS,
			Manifest.permission.CALL_PHONE, Manifest.permission.ANSWER_PHONE_CALLS,
			Manifest.permission.READ_EXTERNAL_STORAGE };

	/**
	 * Kept as a field so the grid's click listener can call notifyDataSetChanged on it.
	 */
	BaseAdapter themeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// every call screen reads the stored photos from this table
		DBManager.getInstance(getApplicationContext()).init();
		// Must load before the check_noti test below and before getView reads imageposition.
		Prefs.getInstanse().loadPref(getApplicationContext());
		ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
		// scheduleReminder saves check_noti as true, so later launches skip this. ContactsTest
		// checks that a second launch still leaves one alarm.
		if (!Prefs.getInstanse().check_noti) {
			scheduleReminder();
		}

		GridView themes = (GridView) findViewById(R.id.themes);
		themeAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return Util.mThumbIds.length;
			}

			@Override
			public Object getItem(int position) {
				return Util.mThumbIds[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Reuses a recycled view. Every property is set again below so it keeps nothing
				// from its old position.
				ImageView theme = convertView == null ? new ImageView(MainActivity.this) : (ImageView) convertView;
				// 160 dp in pixels; at density 2.0 that is 320 px.
				int height = (int) (160 * getResources().getDisplayMetrics().density);
				theme.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
				theme.setScaleType(ImageView.ScaleType.CENTER_CROP);
				theme.setImageResource(Util.mThumbIds[position]);
				// the chosen theme is framed
				theme.setPadding(12, 12, 12, 12);
				theme.setBackgroundColor(position == Prefs.getInstanse().imageposition ? Color.rgb(255, 193, 7) : Color.TRANSPARENT);
				return theme;
			}
		};
		themes.setAdapter(themeAdapter);
		themes.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Saved at once so the call screens read the new theme.
				Prefs.getInstanse().imageposition = position;
				Prefs.getInstanse().savePref(getApplicationContext());
				// Re-runs getView, which moves the amber frame to the new position.
				themeAdapter.notifyDataSetChanged();
			}
		});
	}

	// a day from now and every day after, AlarmReceiverForNotification reminds to choose a theme
	private void scheduleReminder() {
		// The reminder starts one day from now and repeats every INTERVAL_DAY. RTC_WAKEUP lets it
		// wake the device.
		AlarmManager manager = (AlarmManager) getSystemService(ALARM_SERVICE);
		PendingIntent reminder = PendingIntent.getBroadcast(this, 0, new Intent(this, AlarmReceiverForNotification.class), 0);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, reminder);
		// Stored right after scheduling so onCreate does not schedule the reminder again.
		Prefs.getInstanse().check_noti = true;
		Prefs.getInstanse().savePref(getApplicationContext());
	}

	public void settings(View v) {
		startActivity(new Intent(this, FullScreenCaller__Setting.class));
	}

	public void contacts(View v) {
		startActivity(new Intent(this, FullScreenCaller_ContactActivity.class));
	}
}
