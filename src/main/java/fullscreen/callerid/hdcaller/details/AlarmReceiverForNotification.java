/*
 * Builds and posts a reminder notification each time this receiver gets a broadcast. onReceive
 * passes a fixed text to generateNotification. That method titles the notification with the app
 * name and attaches a PendingIntent that opens MainActivity with a "fromGcm" extra and the
 * clear-top and clear-task flags.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;

public class AlarmReceiverForNotification extends BroadcastReceiver {
	private final String SOMEACTION = "com.example.alarm.ACTION1";
	Context context;
	private Handler handler;
	ProgressDialog barProgressDialog;
	AlarmManager manager;

	@SuppressLint("Wakelock")
	public void onReceive(final Context context, Intent intent) {
		String message = "Choose theme for today";
		generateNotification(context, message);
	}

	@SuppressLint("NewApi")
	private static void generateNotification(Context context, String message) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context, MainActivity.class);
		notificationIntent.putExtra("fromGcm", true);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		// Request code 0 with no update flag lets the system hand back an existing matching
		// PendingIntent, keeping the extras it was first created with.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.fullscreencaller_icon).setWhen(System.currentTimeMillis()).setAutoCancel(true).setContentTitle(title)
				.setContentText(message);
		Notification notification = builder.build();
		// Sound and lights are set on the built Notification object rather than through the
		// builder, so they are ORed into its defaults and flags after build().
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.ledARGB = Color.GREEN;
		// The LED blinks green, 300 ms on and 1000 ms off. FLAG_SHOW_LIGHTS is what makes the
		// device use these values.
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		// The notification id is fixed at 0, so a later alarm replaces the earlier notification
		// instead of adding a second one.
		notificationManager.notify(0, notification);
	}
}
