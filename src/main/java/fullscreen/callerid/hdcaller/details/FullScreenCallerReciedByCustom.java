/*
 * Shows a full-screen in-progress call screen over the lock screen, styled from Prefs (text
 * colour, size, font, background) and from Util's shared flags and image arrays. onCreate finishes
 * any open outgoing or ringing screen, stores itself in the static act, wires the end-call image
 * and starts a one-second Timer. getDurationString turns the Timer's tick count into the
 * elapsed-time label. The mute and speaker buttons flip static Util flags together with the
 * AudioManager state, while dialer and blockCall reach the hidden ITelephony through reflection.
 * Any exception during setup kills the process.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;
import fullscreen.callerid.hdcaller.details.receiver.PhoneCallReceiver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenCallerReciedByCustom extends Activity {
	TextView number, name, textTimer;
	public String phoneNumber;
	public Intent intent;
	private long startTime = 0L;
	Button endCall, callSpeakerOne;
	ImageView speaker, mute, contacts;
	/**
	 * Public static reference to the most recently created instance, assigned in onCreate.
	 */
	public static Activity act;
	public static ITelephony telephonyService;
	boolean iscall = false;
	ImageView afterEndcall;
	Timer t;
	/**
	 * Seconds elapsed since the screen opened. The Timer increments it on its own thread, and the
	 * UI thread reads it.
	 */
	int count = 0;
	Context context;
	public static boolean isCancel;
	ImageView imageBack;
	ArrayList<PhoneContactNumbers> nameDb;
	private Handler myHandler = new Handler();

	String contactId = "";
	Button showpad;

	long timeInMillies = 0L;
	long timeSwap = 0L;
	long finalTime = 0L;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.fullscreen__outgoing);
			textTimer = (TextView) findViewById(R.id.textTimer);
			// Only one call screen stays open: the static references of the outgoing and ringing
			// screens are used to finish them before this one takes over.
			if (FullScreenCaller__OutGoingActivity.act != null) {
				FullScreenCaller__OutGoingActivity.act.finish();
			}
			if (FullScreenCaller__RingingActivity.act != null) {
				FullScreenCaller__RingingActivity.act.finish();

			}
			act = this;
			Util.isThtough = false;
			imageBack = (ImageView) findViewById(R.id.imageBack);
			mute = (ImageView) findViewById(R.id.mute);
			// Prefs must be loaded before any of its fields are read below, because the colours,
			// sizes, font, texts and image positions all come from it.
			Prefs.getInstanse().loadPref(getApplicationContext());
			nameDb = DBManager.getInstance(getApplicationContext()).getfiles();
			speaker = (ImageView) findViewById(R.id.speaker);
			contacts = (ImageView) findViewById(R.id.contacts);
			name = (TextView) findViewById(R.id.name);
			number = (TextView) findViewById(R.id.number);
			name.setTextColor(Prefs.getInstanse().custemcolor);
			name.setTextSize(Prefs.getInstanse().font_size);
			number.setTextColor(Prefs.getInstanse().custemcolor);
			textTimer.setTextColor(Prefs.getInstanse().custemcolor);
			number.setTextSize(Prefs.getInstanse().font_size);
			afterEndcall = (ImageView) findViewById(R.id.aftercallend);
			context = this;
			name.setText(Prefs.getInstanse().number);
			number.setText(Prefs.getInstanse().name);
			// The number label is drawn 4 units larger than the name. With a font_size of 18, the
			// name gets 18 and the number 22.
			number.setTextSize(Prefs.getInstanse().font_size + 4);
			name.setTextSize(Prefs.getInstanse().font_size);
			// fontpos indexes Util.fontFiles. An out-of-range value throws, and the catch below then
			// kills the process.
			Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);
			number.setTypeface(tf);
			name.setTypeface(tf);
			textTimer.setTypeface(tf);
			afterEndcall.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ending the call needs the context saved by PhoneCallReceiver. When that
					// context is null, or the call could not be ended, the tap does nothing.
					if (PhoneCallReceiver.context != null) {
						if (blockCall(PhoneCallReceiver.context)) {
							finish();
						}
					}

				}
			});
			// A bitmap that Util flagged as matched takes priority over the preset background at
			// imageposition. The flag is cleared right after, so it applies to this screen only.
			if (Util.isMatchedForBitmap) {
				imageBack.setImageBitmap(Util.image);
			} else {
				imageBack.setBackgroundResource(Util.mThumbIds[Prefs.getInstanse().imageposition]);
			}
			Util.isMatchedForBitmap = false;
			t = new Timer();
			// The first tick comes after 1000 ms, then one every 1000 ms. The text update is
			// posted with runOnUiThread because a TimerTask runs on the Timer's own thread. After
			// 75 ticks the label reads 01:15.
			t.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					count++;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							textTimer.setText(getDurationString(count));
						}
					});
				}
			}, 1000, 1000);
		} catch (Exception e) {
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Util.muteOff being true means this screen has muted the microphone, so a tap unmutes it and
	 * clears the flag. Otherwise the tap mutes it and sets the flag. The audio mode is forced to
	 * MODE_IN_CALL before either change.
	 */
	public void mute(View v) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		if (Util.muteOff) {
			audioManager.setMicrophoneMute(false);
			mute.setImageResource(R.drawable.muteon);
			mute.setBackgroundResource(R.drawable.shape1);
			Util.muteOff = false;
		} else {
			audioManager.setMicrophoneMute(true);
			mute.setImageResource(R.drawable.muteoff);
			mute.setBackgroundResource(R.drawable.shape);
			Util.muteOff = true;

		}
	}

	/**
	 * Formats a second count as mm:ss, adding an hours part only when it is nonzero. For example,
	 * 75 gives 01:15 and 3725 gives 01:02:05.
	 */
	private String getDurationString(int seconds) {

		int hours = seconds / 3600;
		int minutes = (seconds % 3600) / 60;
		seconds = seconds % 60;
		if (twoDigitString(hours).equals("00")) {
			return twoDigitString(minutes) + ":" + twoDigitString(seconds);
		}
		return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
	}

	/**
	 * Pads 0 to 9 with a leading zero. Values of 10 and above are returned as they are, so 100
	 * hours shows three digits.
	 */
	private String twoDigitString(int number) {

		if (number == 0) {
			return "00";
		}

		if (number / 10 == 0) {
			return "0" + number;
		}

		return String.valueOf(number);

	}

	/**
	 * Opens the system contacts list by sending ACTION_VIEW with the contacts content URI.
	 */
	public void contacts(View v) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		intent.setData(uri);
		startActivity(intent);
	}

	/**
	 * Asks the in-call screen to show its dialpad through the hidden ITelephony, keeping that
	 * object in the static telephonyService. Any Throwable, including the method being absent on a
	 * device, is only logged.
	 */
	public void dialer(View v) {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Java reflection to gain access to TelephonyManager's
			// ITelephony getter
			Class<?> c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
			telephonyService.showCallScreenWithDialpad(true); // Show the in-call screen with the dialpad
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reflection reaches the hidden getITelephony to end the current call. Any failure is logged
	 * and gives false.
	 */
	public boolean blockCall(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			// Java reflection to gain access to TelephonyManager's
			// ITelephony getter
			Class c = Class.forName(tm.getClass().getName());
			Method m = c.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(tm); // Get the internal ITelephony object
			return telephonyService.endCall();
		} catch (Throwable e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Util.speakerOff being true means the speakerphone is off, so a tap turns it on and clears
	 * the flag. Otherwise the tap turns it off and sets the flag. The audio mode is set to
	 * MODE_IN_CALL first.
	 */
	public void speaker(View v) {
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_IN_CALL);

		if (Util.speakerOff) {
			audioManager.setSpeakerphoneOn(true);
			speaker.setImageResource(R.drawable.speakeroff);
			speaker.setBackgroundResource(R.drawable.shape);
			Util.speakerOff = false;
		} else {
			audioManager.setSpeakerphoneOn(false);
			speaker.setImageResource(R.drawable.speakeron);
			speaker.setBackgroundResource(R.drawable.shape1);
			Util.speakerOff = true;
		}
	}

	/**
	 * Looks up the contact id for a number through PhoneLookup. If several contacts match, the
	 * last row wins. If none match, the method returns whatever the contactId field already held.
	 */
	public String fetchContactIdFromPhoneNumber(String phoneNumber) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID };

		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup._ID));
			} while (cursor.moveToNext());
		}
		cursor.close();

		return contactId;
	}

	@Override
	public void onBackPressed() {
		// Back is disabled while the call screen is shown
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Cancelling the Timer stops the once-a-second ticks, which would otherwise keep posting
		// label updates after the activity is destroyed.
		if (t != null) {
			t.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// The end-call image is reloaded on every resume from Util.endcall at the saved
		// rowposition, so a style change made while away shows on return.
		afterEndcall.setImageResource(Util.endcall[Prefs.getInstanse().rowposition]);
		super.onResume();
	}

	@Override
	public void onAttachedToWindow() {

		super.onAttachedToWindow();
		Window window = getWindow();
		// These flags, added when the window attaches, turn the screen on, show it above the
		// keyguard and dismiss the keyguard, and keep the screen on while the call is displayed.
		window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
