/*
 * Reacts to a broadcast carrying an outgoing phone number. It saves the number into the shared
 * Prefs singleton, looks up the contact's display name into a static field, and registers a
 * call-state listener. The listener is an inner class that shares the receiver's handler and flag.
 * When the line goes off-hook and that screen is enabled, it opens the full-screen outgoing screen
 * 800 ms later. At idle it restores the connected flag, cancels a pending launch and unregisters
 * itself. Prefs are loaded before the number is written, so savePref stores the saved settings
 * back rather than constructor defaults.
 */
package fullscreen.callerid.hdcaller.details.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import fullscreen.callerid.hdcaller.details.FullScreenCaller__OutGoingActivity;
import fullscreen.callerid.hdcaller.details.Util;
import fullscreen.callerid.hdcaller.details.prefs.Prefs;

// the class where the out going save record broadcast lesener
public class OutgoingCallReceiver extends BroadcastReceiver {
    /**
     * Display name of the most recently dialed number, rewritten by each handled broadcast; it is
     * "Unknown" when no contact matches and null when the lookup query gives no cursor.
     */
    public static String OutgoingName;
    /**
     * Static so the launch runnable and the listener use the context from the latest broadcast.
     */
    public static Context context;
    /**
     * Set at off-hook, and only then does the idle branch cancel the launch and stop listening; an
     * idle report before the call connects leaves the listener registered.
     */
    public boolean isoutgoing = false;
    int seconds;
    int minutes;
    long timeInMillies = 0;
    long timeSwap = 0;
    long finalTime = 0;
    public static boolean isConnect;
    private long startTime = 0L;
    private Handler myHandler = new Handler();

    public void onReceive(Context context2, Intent intent) {
        Log.d("APP", "ACTION:" + intent.getAction());
        context = context2;
        Prefs.getInstanse().loadPref(context.getApplicationContext());
        Bundle extras = intent.getExtras();
        // Broadcasts without extras are ignored before any preference is written or listener
        // registered.
        if (extras == null) {
            return;
        }
        Prefs.getInstanse().outgoingnumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        Prefs.getInstanse().savePref(context.getApplicationContext());

        OutgoingName = getContactName(context2, Prefs.getInstanse().outgoingnumber);
        // A new listener is registered on every handled broadcast, and each one unregisters itself
        // only after it has seen off-hook followed by idle.
        PhoneStateListener phoneStateListener = new MyPhoneStateListener();
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Looks the number up in the contacts phone lookup table and returns the first row's display
     * name, "Unknown" when no row matches, and null when the query gives no cursor.
     */
    String getContactName(Context context2, String phoneNumber) {
        String name = null;

        // define the columns I want the query to return
        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        // encode the phone number and build the filter URI
        Uri contactUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        // query time
        Cursor cursor = context2.getContentResolver().query(contactUri, projection, null, null, null);

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                cursor.close();
            } else {
                cursor.close();
                return "Unknown";
            }
        }

        return name;
    }

    /**
     * Created with the receiver, so it posts to the looper of the thread that built it; the
     * listener both posts and cancels the launch through this one handler.
     */
    Handler callActionHandler = new Handler();
    /**
     * Starts the outgoing screen as a new task using the static context, closing any activities
     * above an already running instance.
     */
    Runnable runOutGoingActivity = new Runnable() {

        @Override
        public void run() {
            Intent intent2 = new Intent(context, FullScreenCaller__OutGoingActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent2);
        }
    };

    public class MyPhoneStateListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state != TelephonyManager.CALL_STATE_IDLE) {
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    Log.d("DEBUG", "RINGING");
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    if (Prefs.getInstanse().isOutgoing) {
                        // Because isoutgoing is set just below, an idle report within the 800 ms
                        // removes this pending launch before it runs.
                        callActionHandler.postDelayed(runOutGoingActivity, 800);
                    }
                    Log.d("DEBUG", "OFFHOOK");
                    // Keeps iscallConnected true during the outgoing call, which PhoneCallReceiver
                    // requires before it will show its ringing screen.
                    Prefs.getInstanse().iscallConnected = true;
                    Prefs.getInstanse().savePref(context.getApplicationContext());
                    isoutgoing = true;

                    startTime = SystemClock.uptimeMillis();
                }
            } else {
                Log.d("DEBUG", "IDLE");
                // Back at idle: iscallConnected is set true, as PhoneCallReceiver sets it at idle,
                // so the next ringing screen may open, and isSecondTime is reset for the next call.
                // Once this call has been off-hook it is over, and this listener stops.
                Prefs.getInstanse().iscallConnected = true;
                Prefs.getInstanse().savePref(context.getApplicationContext());

                Util.isSecondTime = false;
                if (isoutgoing) {
                    callActionHandler.removeCallbacks(runOutGoingActivity);
                    ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).listen(this, PhoneStateListener.LISTEN_NONE);
                }
            }
        }
    }
}
