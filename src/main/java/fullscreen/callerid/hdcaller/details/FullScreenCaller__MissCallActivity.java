/*
 * Shows a full-screen missed-call card with the caller's name and number from Prefs, the time it
 * was shown, and a banner ad. onCreate loads Prefs and the stored contact rows and styles the text
 * from the saved colour, size and font. For the background it uses a saved photo file from a row
 * whose contact matches the caller name, or else the preset at imageposition. reply calls the
 * number back, and cancel closes the card. The lifecycle methods pause, resume and destroy the
 * AdView in step with the activity. Any setup exception kills the process.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FullScreenCaller__MissCallActivity extends Activity {
	TextView number, name, miss;
	public String phoneNumber;
	public Intent i;
	private long startTime = 0L;
	private Handler myHandler = new android.os.Handler();
	ImageView endCall;
	public static TextView textTimer;
	long timeInMillies = 0L;
	ImageView anserCall;
	long timeSwap = 0L;
	long finalTime = 0L;
	ImageView imageBack;
	Context context;
	public static FullScreenCaller__MissCallActivity act;

	public static ITelephony telephonyService;
	boolean iscall = false;
	ArrayList<PhoneContactNumbers> nameDb;

	String contactId = "";
	public static boolean isattendCall;

	AdView mAdView;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Prefs.getInstanse().loadPref(getApplicationContext());
			nameDb = DBManager.getInstance(getApplicationContext()).getfiles();
			setContentView(R.layout.fullscreen__misscall);
			mAdView = (AdView) findViewById(R.id.adView);
			// The ad view is made visible only once an ad has loaded. If no ad loads, it keeps the
			// visibility the layout gave it.
			mAdView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					mAdView.setVisibility(View.VISIBLE);
					super.onAdLoaded();
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			mAdView.loadAd(adRequest);

			textTimer = (TextView) findViewById(R.id.time);
			miss = (TextView) findViewById(R.id.miss);
			endCall = (ImageView) findViewById(R.id.exit);
			imageBack = (ImageView) findViewById(R.id.imageBack);
			name = (TextView) findViewById(R.id.name);
			number = (TextView) findViewById(R.id.number);
			name.setTextColor(Prefs.getInstanse().custemcolor);
			name.setTextSize(Prefs.getInstanse().font_size);
			number.setTextColor(Prefs.getInstanse().custemcolor);
			number.setTextSize(Prefs.getInstanse().font_size);
			context = this;
			number.setText(Prefs.getInstanse().number);
			name.setText(Prefs.getInstanse().name);
			number.setTextSize(Prefs.getInstanse().font_size + 4);
			name.setTextSize(Prefs.getInstanse().font_size);
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);
			number.setTypeface(tf);
			name.setTypeface(tf);
			miss.setTypeface(tf);
			textTimer.setTextColor(Prefs.getInstanse().custemcolor);
			textTimer.setTypeface(tf);
			boolean isMatched = false;
			// Every row is checked, and each match with an existing file replaces the image, so
			// the last such row wins. isMatched stays false when no matching file exists, and the
			// preset background is then used.
			for (int i = 0; i < nameDb.size(); i++) {
				String contact = nameDb.get(i).contact;
				if (Prefs.getInstanse().name.equals(contact)) {
					File img = new File(nameDb.get(i).photoId);
					if (img.exists()) {
						Bitmap mybitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
						imageBack.setImageBitmap(mybitmap);
						isMatched = true;
					}
				}
			}
			if (!isMatched) {
				imageBack.setBackgroundResource(Util.mThumbIds[Prefs.getInstanse().imageposition]);
			}
			Date date = new Date();
			// Uses a 12-hour clock with an AM/PM marker, such as 09:05 PM. The time shown is the
			// moment onCreate runs.
			String format = new SimpleDateFormat("hh:mm aa").format(date);
			textTimer.setText(format);
		} catch (Exception e) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	public void reply(View v) {
		// ACTION_CALL places the call directly rather than opening the dialer, and it needs the
		// CALL_PHONE permission.
		Intent callBackIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Prefs.getInstanse().number));
		startActivity(callBackIntent);
	}

	public void cancel(View v) {
		finish();
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes, which keeps
		// the ad's activity tied to the screen being visible.
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

}
