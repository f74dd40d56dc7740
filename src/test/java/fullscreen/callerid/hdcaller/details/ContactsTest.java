/*
 * Robolectric tests for the contacts screen and the call photo it stores. They check the photo on
 * each call screen, the pinch and drag of the full image view, the daily reminder and its
 * notification, the Prefs round trip and the DBManager photo table.
 */
package fullscreen.callerid.hdcaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * A project drawable used as the picked image; the test compares its byte length with the
	 * copy's. The path is relative to the working directory.
	 */
	static final File PICKED = new File("src/main/res/drawable/background_12.png");

	private static FullScreenCaller_ContactActivity contacts() throws Exception {
		// Seeds Alice (id 7) and Bob (id 8). contacts(null) starts the contact screen, which
		// Host.open then builds.
		Host.start("7", "Alice", "5551234", "8", "Bob", "5559876").get().contacts(null);
		return Host.open(FullScreenCaller_ContactActivity.class).get();
	}

	private static void pickPhoto(FullScreenCaller_ContactActivity screen, int position) {
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Lays out the rows so getChildAt returns a view.
		shadowOf(list).populateItems();
		// Calls the long tap listener directly, then answers the picker intent with a file URI.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position, position);
		Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(PICKED)));
	}

	private static String photo(Activity screen) {
		ImageView back = (ImageView) screen.findViewById(R.id.imageBack);
		// The file path the shown bitmap was decoded from.
		return shadowOf(((BitmapDrawable) back.getDrawable()).getBitmap()).getCreatedFromPath();
	}

	@Test
	public void chosenPhotoIsStoredAndEveryCallScreenShowsIt() throws Exception {
		FullScreenCaller_ContactActivity screen = contacts();
		assertEquals(2, ((ListView) screen.findViewById(R.id.list)).getAdapter().getCount());
		pickPhoto(screen, 0);
		// A second pick for Alice updates her row instead of adding one.
		pickPhoto(screen, 0);

		ArrayList<PhoneContactNumbers> rows = DBManager.getInstance(screen).getfiles();
		assertEquals(1, rows.size());
		assertEquals("Alice", rows.get(0).contact);
		String path = rows.get(0).photoId;
		// Equal length shows the whole image was copied.
		assertTrue(new File(path).length() == PICKED.length());

		// The same stored path appears on the ringing, in-call, missed and outgoing screens.
		Host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		Host.idle(100);
		assertEquals(path, photo(Host.open(FullScreenCaller__RingingActivity.class).get()));
		Host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		ImageView inCall = (ImageView) Host.open(FullScreenCallerReciedByCustom.class).get().findViewById(R.id.imageBack);
		assertEquals(path, shadowOf(((BitmapDrawable) inCall.getDrawable()).getBitmap()).getCreatedFromPath());
		Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");

		Host.phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		Host.idle(100);
		Host.open(FullScreenCaller__RingingActivity.class);
		Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");
		assertEquals(path, photo(Host.open(FullScreenCaller__MissCallActivity.class).get()));

		Host.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5551234"));
		Host.idle(0);
		shadowOf((TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idle(800);
		assertEquals(path, photo(Host.open(FullScreenCaller__OutGoingActivity.class).get()));
	}

	/**
	 * Builds a MotionEvent with one pointer per x,y pair. Pointer ids are 0, 1 and so on, in
	 * order.
	 */
	private static MotionEvent touch(long down, long at, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(down, at, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void tapOnContactShowsPhotoOrThemeThatPinchZoomsAndDragMoves() throws Exception {
		FullScreenCaller_ContactActivity screen = contacts();
		pickPhoto(screen, 0);
		ListView list = (ListView) screen.findViewById(R.id.list);
		list.performItemClick(list.getChildAt(1), 1, 1);
		FullScreenCaller_FullImage bob = Host.open(FullScreenCaller_FullImage.class).get();
		TouchImageView image = (TouchImageView) bob.findViewById(R.id.img);
		BitmapDrawable shown = (BitmapDrawable) image.getDrawable();
		// Bob has no stored photo, so his full image is the current theme.
		assertEquals(Util.mThumbIds[Prefs.getInstanse().imageposition], shadowOf(shown.getBitmap()).getCreatedFromResId());

		long t = SystemClock.uptimeMillis();
		image.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 100, 200));
		// A second finger goes down at (200,200) as pointer index 1.
		image.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 200, 200, 200));
		// Each step moves the fingers 10 px apart, so the span grows from 100 to 200 px and the
		// pinch zooms in. The test only requires more than 1.05.
		for (int step = 1; step <= 5; step++) {
			image.dispatchTouchEvent(touch(t, t + 10 + 20 * step, MotionEvent.ACTION_MOVE, 100 - 10 * step, 200, 200 + 10 * step, 200));
		}
		// Lifting pointer 1 leaves pointer 0, at (50,200), as the finger that carries on the drag.
		image.dispatchTouchEvent(touch(t, t + 200, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 50, 200, 250, 200));
		assertTrue(image.isZoomed());
		assertTrue(image.getCurrentZoom() > 1.05f);
		PointF before = image.getScrollPosition();
		// Dragging to (120,230) moves the image 30 px down, which changes the image point at the
		// view's centre.
		image.dispatchTouchEvent(touch(t, t + 220, MotionEvent.ACTION_MOVE, 120, 230));
		assertNotEquals(before.y, image.getScrollPosition().y, 0.001);
		image.dispatchTouchEvent(touch(t, t + 240, MotionEvent.ACTION_UP, 120, 230));

		list.performItemClick(list.getChildAt(0), 0, 0);
		FullScreenCaller_FullImage alice = Host.open(FullScreenCaller_FullImage.class).get();
		ImageView aliceImage = (ImageView) alice.findViewById(R.id.img);
		// Alice's photo file is named after her id 7.
		assertTrue(shadowOf(((BitmapDrawable) aliceImage.getDrawable()).getBitmap()).getCreatedFromPath().endsWith("photo_7"));
	}

	@Test
	public void reminderIsScheduledOnceAndItsNotificationOpensMain() throws Exception {
		Context app = Host.start().get();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(1, alarms.getScheduledAlarms().size());
		org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
		// A second MainActivity launch adds no alarm, because check_noti was saved.
		assertEquals(1, alarms.getScheduledAlarms().size());

		// Firing the alarm posts the reminder, whose content intent opens MainActivity.
		alarms.fireAlarm(alarms.getScheduledAlarms().get(0));
		Host.idle(0);

		Notification reminder = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		assertEquals("Choose theme for today", reminder.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(MainActivity.class.getName(), shadowOf(reminder.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void prefsGiveBackEverySavedFieldAndDefaultsForTheRest() throws Exception {
		Context app = Host.start().get();
		// Clears the store so loadPref finds no keys. Every other non-final field must then equal
		// a new Prefs; isIncoming is left out of the check.
		app.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).edit().clear().commit();
		Prefs fresh = new Prefs();
		fresh.isIncoming = false;
		fresh.loadPref(app);
		Prefs defaults = new Prefs();
		for (java.lang.reflect.Field field : Prefs.class.getFields()) {
			if (!field.getName().equals("isIncoming") && !java.lang.reflect.Modifier.isFinal(field.getModifiers())) {
				assertEquals(field.getName(), field.get(defaults), field.get(fresh));
			}
		}

		Prefs saved = new Prefs();
		// Every public field gets a non-default value. After savePref, a fresh loadPref must
		// return each one.
		saved.check_noti = saved.isMissed = saved.isRead = saved.iscalllog = true;
		saved.iscallConnected = saved.isIncoming = saved.isOutgoing = saved.isSms = false;
		saved.imageposition = 3;
		saved.custemcolor = 11;
		saved.fontpos = 2;
		saved.themeimageid = "t";
		saved.imagephoto = 12;
		saved.incomingcallcaller = 13;
		saved.missedcallcaller = 14;
		saved.messagecaller = 15;
		saved.rowposition = 1;
		saved.mono = 2.5f;
		saved.outgoingnumber = "555";
		saved.name = "n";
		saved.number = "1";
		saved.font_size = 30;
		saved.dlg = 5;
		saved.dlg1 = 6;
		assertTrue(saved.savePref(app));
		Prefs loaded = new Prefs();
		loaded.loadPref(app);
		for (java.lang.reflect.Field field : Prefs.class.getFields()) {
			assertEquals(field.getName(), field.get(saved), field.get(loaded));
		}
	}

	@Test
	public void photoTableAddsUpdatesDeletesAndDrops() throws Exception {
		DBManager db = DBManager.getInstance(Host.start().get());
		PhoneContactNumbers row = new PhoneContactNumbers();
		row.id = "7";
		row.name = "Alice";
		row.contact = "Alice";
		row.photoId = "/a.png";
		db.addFile(row);
		try {
			// Adding the same id again must throw SQLException.
			db.addFile(row);
			fail("a stored id was added again");
		} catch (android.database.SQLException expected) {
		}
		row.name = "Alicia";
		row.photoId = "/b.png";
		row.contact = "Other";
		// The update is keyed by id: name and photoId change, contact stays "Alice".
		db.updateFile(row);
		PhoneContactNumbers stored = db.getfiles().get(0);
		assertEquals("7", stored.id);
		assertEquals("Alicia", stored.name);
		assertEquals("Alice", stored.contact);
		assertEquals("/b.png", stored.photoId);

		db.deleteFile("7");
		assertTrue(db.getfiles().isEmpty());
		db.deleteTableFileDetails();
		// Once the table is dropped, getfiles returns null rather than an empty list; init creates
		// it again.
		assertNull(db.getfiles());
		db.init();
		assertTrue(db.getfiles().isEmpty());
	}
}
