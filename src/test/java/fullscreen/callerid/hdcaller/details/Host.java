/*
 * Plays the phone around the app in Robolectric tests. start resets the singletons and static call
 * flags that Robolectric keeps between tests, fills the contacts provider and launches the main
 * activity from a launcher intent, so every test calls it first. phoneState sends a phone-state
 * broadcast and runs the main looper. open takes an activity start that the app asked for and
 * builds that activity, so the app's own code decides what opens next.
 */
package fullscreen.callerid.hdcaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the phone does around the app in the tests: its contacts app, its broadcasts, its launcher. */
final class Host {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A new install: Robolectric keeps static fields between tests, so they are set back first. */
	static ActivityController<MainActivity> start(String... idNameNumber) throws Exception {
		set(DBManager.class, "_instance", null);
		set(Prefs.class, "_instance", new Prefs());
		// The call flags and the static activity references are set back so that a call in one
		// test does not leave a screen or flag open for the next.
		Util.speakerOff = true;
		Util.muteOff = false;
		Util.isMisscall = Util.isRecieved = Util.isCalled = Util.isMatchedForBitmap = false;
		Util.selectedColor = 0;
		FullScreenCaller__RingingActivity.act = null;
		FullScreenCaller__OutGoingActivity.act = null;
		FullScreenCallerReciedByCustom.act = null;
		Contacts.rows.clear();
		// Arguments are read in groups of three: id, name, number. A count that is not a multiple
		// of three throws on the last part-group. For example, start("1", "Ann", "555") adds the
		// single row {"1", "Ann", "555"}.
		for (int i = 0; i < idNameNumber.length; i += 3) {
			Contacts.rows.add(new String[] { idNameNumber[i], idNameNumber[i + 1], idNameNumber[i + 2] });
		}
		// Registering under the com.android.contacts authority makes the app's contact queries
		// reach Contacts in place of the platform's provider.
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		ActivityController<MainActivity> main = Robolectric
				.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		// passes over the permission dialog that the start asks the host for
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/**
	 * Passing null as the target object means only static fields can be set. setAccessible lets
	 * private fields be written too.
	 */
	private static void set(Class<?> owner, String name, Object value) throws Exception {
		Field field = owner.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	static void phoneState(String state, String number) {
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		// idle(0) runs the looper tasks that are already due, so the receivers have handled the
		// broadcast when this returns.
		idle(0);
	}

	/**
	 * The simulated clock moves on by millis and the tasks due by then run. With 0, only tasks
	 * that are already due run.
	 */
	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Opens the activity that the app asked the host to start last, as the host does. */
	static <T extends Activity> ActivityController<T> open(Class<T> activity) {
		// getNextStartedActivity removes the intent it returns, so each open uses up one start,
		// and a second open needs a second start.
		Intent intent = shadowOf(app()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(activity.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(activity, intent).setup();
	}

	/** The host's contacts: rows of id, display name and number. */
	public static class Contacts extends ContentProvider {
		/**
		 * The rows are static, so all provider instances and all tests share them until start
		 * clears them.
		 */
		static final List<String[]> rows = new ArrayList<String[]>();

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// With no projection, the cursor has only the _id and display_name columns.
			MatrixCursor cursor = new MatrixCursor(projection != null ? projection : new String[] { "_id", "display_name" });
			List<String> path = uri.getPathSegments();
			// A phone_lookup URI ends in the number. For example, a path of [phone_lookup,
			// 5551234] keeps only the rows whose number is exactly "5551234".
			boolean lookup = path.get(0).equals("phone_lookup");
			// Any other URI with more than one path segment, such as a single contact by id,
			// returns an empty cursor.
			if (!lookup && path.size() > 1) {
				return cursor;
			}
			for (String[] row : rows) {
				if (lookup && !row[2].equals(path.get(path.size() - 1))) {
					continue;
				}
				Object[] values = new Object[cursor.getColumnCount()];
				for (int i = 0; i < values.length; i++) {
					String column = cursor.getColumnName(i);
					// Columns other than _id and display_name get null, because rows hold no more
					// fields.
					values[i] = column.equals("_id") ? row[0] : column.equals("display_name") ? row[1] : null;
				}
				cursor.addRow(values);
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing, so rows come only from start.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
