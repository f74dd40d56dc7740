/*
 * Drives the caller screens from phone-state broadcasts, using Prefs flags and static Util flags
 * as state shared across broadcasts. Ringing schedules the ringing screen, and off-hook opens the
 * in-call screen and marks the call answered. Idle closes every open screen, opens the missed-call
 * screen when the call rang without being answered, and then clears the per-call flags. The
 * iscallConnected preference lets only the first ringing broadcast of a call launch the screen.
 * For example, ringing then idle shows the missed-call screen, while ringing, off-hook, idle does
 * not.
 */
package fullscreen.callerid.hdcaller.details.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;

import fullscreen.callerid.hdcaller.details.FullScreenCallerReciedByCustom;
import fullscreen.callerid.hdcaller.details.FullScreenCaller__MissCallActivity;
import fullscreen.callerid.hdcaller.details.FullScreenCaller__OutGoingActivity;
import fullscreen.callerid.hdcaller.details.FullScreenCaller__RingingActivity;
import fullscreen.callerid.hdcaller.details.Util;
import fullscreen.callerid.hdcaller.details.prefs.Prefs;

// receives phone state changes and shows or closes the caller screens
public class PhoneCallReceiver extends BroadcastReceiver
{

	/**
	 * Public static so it outlives this receiver instance; null when the broadcast has no incoming
	 * number extra.
	 */
	public static String incommingNumber;
	public static Context context;
	public static String incomingName;
	String name;
	long timeInMillies = 0;
	long timeSwap = 0;
	long finalTime = 0;

	@Override
	public void onReceive (Context context2, Intent intent)
	{


		Bundle extras = intent.getExtras();
		// Reloading first makes flags saved by the previous broadcast, such as iscallConnected,
		// current before they are tested and saved again.
		Prefs.getInstanse().loadPref(context2.getApplicationContext());
		context = context2;
		if (extras == null)
			return;

		String action = intent.getAction();
		action.equals(Intent.ACTION_SCREEN_ON);


		String state = extras.getString(TelephonyManager.EXTRA_STATE);

		incommingNumber = extras.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);

		incomingName = getContactName(context2, incommingNumber);


		// Marks the call as possibly missed until an off-hook broadcast clears it.
		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_RINGING))
		{
			Util.isMisscall = true;
			Util.isRecieved = false;

			// Launches only when the incoming screen is enabled, no earlier ringing of this call
			// has cleared iscallConnected, and no call is already off-hook.
			if (Prefs.getInstanse().isIncoming && Prefs.getInstanse().iscallConnected && !Util.isCalled){
				callActionHandler.postDelayed(runRingingActivity, 100);
			}
			// Cleared after scheduling so a repeated ringing broadcast for the same call is
			// skipped until idle sets it back to true.
			Prefs.getInstanse().iscallConnected = false;
			Prefs.getInstanse().savePref(context2.getApplicationContext());
		}

		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_IDLE))
		{
			// Re-arms the ringing screen for the next call.
			Prefs.getInstanse().iscallConnected = true;
			Prefs.getInstanse().savePref(context2.getApplicationContext());

			if(FullScreenCaller__OutGoingActivity.act != null)
				FullScreenCaller__OutGoingActivity.act.finish();
			if(FullScreenCaller__RingingActivity.act != null)
				FullScreenCaller__RingingActivity.act.finish();
			if (FullScreenCallerReciedByCustom.act != null)
				FullScreenCallerReciedByCustom.act.finish();



			// Still true only when the call rang and never went off-hook, since off-hook sets it
			// false.
			if(Util.isMisscall){

				if(FullScreenCaller__OutGoingActivity.act != null)
					FullScreenCaller__OutGoingActivity.act.finish();
				if(FullScreenCaller__RingingActivity.act != null)
					FullScreenCaller__RingingActivity.act.finish();
				if (FullScreenCallerReciedByCustom.act != null)
					FullScreenCallerReciedByCustom.act.finish();

				Prefs.getInstanse().iscallConnected = true;
				Prefs.getInstanse().savePref(context2.getApplicationContext());

				// The missed-call screen opens only if the ringing screen's static act reference
				// is still non-null at this point.
				if (FullScreenCaller__RingingActivity.act != null) {
					FullScreenCaller__RingingActivity.act.finish();
					Intent intent2 = new Intent(context2.getApplicationContext(), FullScreenCaller__MissCallActivity.class);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context2.getApplicationContext().startActivity(intent2);
				}
				Util.isMissCallAccepted = false;
			}
			// Resetting here ends the call cycle, so the next ringing starts with isCalled false
			// and can show the ringing screen.
			Util.isCalled = false;
			Util.isMisscall = false;
			Util.isRecieved = false;

		}

		if (state.equalsIgnoreCase(TelephonyManager.EXTRA_STATE_OFFHOOK))
		{
			// Opens the in-call screen on every off-hook broadcast, with no check of the incoming
			// or outgoing preference.
			Intent callIntent = new Intent(context2.getApplicationContext(), FullScreenCallerReciedByCustom.class);
			callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			callIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context2.getApplicationContext().startActivity(callIntent);
			Util.isThtough = false;
			// isCalled blocks the ringing screen for calls that ring while this one is off-hook,
			// and isMisscall false keeps idle from showing the missed-call screen.
			Util.isCalled = true;
			Util.isMisscall = false;
			Util.isRecieved = true;
			Util.isMissCallAccepted = true;
			Log.i("CallReceiver", "State(OffHuck): "+state);
		}


	}


	/**
	 * Posts on the looper of the thread that created the receiver; the 100 ms ringing launch is
	 * never cancelled.
	 */
	Handler callActionHandler = new Handler();
	/**
	 * Uses the static context set by the latest onReceive and starts the ringing screen as a new
	 * task, closing activities above an already running instance.
	 */
	Runnable runRingingActivity = new Runnable() {

		@Override
		public void run() {
			Intent intent2 = new Intent(context, FullScreenCaller__RingingActivity.class);
			intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent2);
		}
	};

	/**
	 * Returns the first matching contact's display name, "Unknown" when none matches, or null when
	 * the query gives no cursor.
	 */
	String getContactName (Context context2, String phoneNumber)
	 {
		 String name = null;
		 // define the columns I want the query to return
		 String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID};
		 // encode the phone number and build the filter URI
		 Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		 // query time
		 Cursor cursor = context2.getContentResolver().query(contactUri, projection, null, null, null);

		 if (cursor != null)
		 {
			 if (cursor.moveToFirst())
			 {
				 name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
				 cursor.close();
			 }
			 else
			 {
				 cursor.close();
				 return "Unknown";
			 }
		 }
		 else
		 {
			 return null;
		 }

		 return name;
	 }
}
