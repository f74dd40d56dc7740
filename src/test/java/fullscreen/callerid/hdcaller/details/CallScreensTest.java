/*
 * Robolectric tests that drive the call screens through the Host helper. Host.start seeds contacts
 * as id, name, number triples. Host.phoneState sends a phone state broadcast, Host.idle advances
 * the looper and Host.open builds the activity just started. The tests check the views, the
 * AudioManager state, Prefs and the intents started. AnsweringTelecom replaces
 * TelecomManager.acceptRingingCall with a counter.
 */
package fullscreen.callerid.hdcaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Process;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowTelecomManager;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CallScreensTest.AnsweringTelecom.class)
public class CallScreensTest {

	/** The host's telecom service, counting the answers it is asked for. */
	@Implements(TelecomManager.class)
	public static class AnsweringTelecom extends ShadowTelecomManager {
		/**
		 * Static, so the answering test resets it before ringing.
		 */
		static int answered;

		@Implementation
		protected void acceptRingingCall() {
			answered++;
		}
	}

	static final String RINGING = TelephonyManager.EXTRA_STATE_RINGING;

	private static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Alice rings and 100 ms pass, so the receiver can start the ringing screen before it is
	 * opened.
	 */
	private static FullScreenCaller__RingingActivity ring() {
		Host.phoneState(RINGING, "5551234");
		Host.idle(100);
		return Host.open(FullScreenCaller__RingingActivity.class).get();
	}

	@Test
	public void incomingCallShowsCallerInChosenStyleOverTheme() throws Exception {
		Context app = Host.start("7", "Alice", "5551234").get();
		Prefs prefs = Prefs.getInstanse();
		prefs.custemcolor = Color.GREEN;
		prefs.font_size = 20;
		prefs.imageposition = 2;
		// Saved before ringing so the ringing screen reads these values when it is created.
		prefs.savePref(app);

		FullScreenCaller__RingingActivity ringing = ring();

		TextView name = (TextView) ringing.findViewById(R.id.name);
		assertEquals("Alice", name.getText().toString());
		assertEquals("5551234", text(ringing, R.id.number));
		assertEquals(Color.GREEN, name.getCurrentTextColor());
		assertEquals(24f, name.getTextSize(), 0.01);
		assertTrue(name.getTypeface() != null);
		ImageView back = (ImageView) ringing.findViewById(R.id.imageBack);
		// Theme index 2 becomes the background resource of the ringing screen.
		assertEquals(Util.mThumbIds[2], shadowOf(back.getBackground()).getCreatedFromResId());
	}

	@Test
	public void incomingCallScreenOffOpensNothing() throws Exception {
		Context app = Host.start("7", "Alice", "5551234").get();
		// Turns the incoming screen off; nothing may then be started on ringing.
		Prefs.getInstanse().isIncoming = false;
		Prefs.getInstanse().savePref(app);

		Host.phoneState(RINGING, "5551234");
		Host.idle(100);

		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void answerAsksTelecomAndOpensInCallScreen() throws Exception {
		Host.start("7", "Alice", "5551234");
		// Granted so the accept button may go through acceptRingingCall.
		shadowOf(Host.app()).grantPermissions(Manifest.permission.ANSWER_PHONE_CALLS);
		AnsweringTelecom.answered = 0;
		FullScreenCaller__RingingActivity ringing = ring();

		ringing.findViewById(R.id.accept).performClick();
		assertEquals(1, AnsweringTelecom.answered);
		// The in-call screen is expected only after 2.5 s of looper time.
		Host.idle(2500);

		FullScreenCallerReciedByCustom inCall = Host.open(FullScreenCallerReciedByCustom.class).get();
		// The in-call screen shows the name in R.id.number and the number in R.id.name, as the
		// next test confirms.
		assertEquals("Alice", text(inCall, R.id.number));
		assertTrue(ringing.isFinishing());
	}

	@Test
	public void declineThatCannotEndTheCallKeepsRingingScreenAndAppRuns() throws Exception {
		Host.start("7", "Alice", "5551234");
		FullScreenCaller__RingingActivity ringing = ring();

		// this host's ITelephony has no endCall(), so the call rings on
		ringing.findViewById(R.id.exit).performClick();

		// When the call cannot be ended, the ringing screen stays and the process is not killed.
		assertFalse(ringing.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void offHookShowsInCallScreenWhoseButtonsAct() throws Exception {
		Host.start("7", "Alice", "5551234");
		ring();
		Host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		FullScreenCallerReciedByCustom inCall = Host.open(FullScreenCallerReciedByCustom.class).get();
		assertEquals("Alice", text(inCall, R.id.number));
		assertEquals("5551234", text(inCall, R.id.name));

		// A real 1.3 s sleep lets the timer reach at least one second; the regex allows 00:01 to
		// 00:03 for slow runs.
		Thread.sleep(1300);
		Host.idle(0);
		assertTrue(text(inCall, R.id.textTimer).matches("00:0[1-3]"));

		AudioManager audio = (AudioManager) inCall.getSystemService(Context.AUDIO_SERVICE);
		ImageView speaker = (ImageView) inCall.findViewById(R.id.speaker);
		// The first press turns the speaker on. The icon then shows speakeroff, the action of the
		// next press; mute follows the same pattern.
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speakeroff, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		speaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speakeron, shadowOf(speaker.getDrawable()).getCreatedFromResId());
		ImageView mute = (ImageView) inCall.findViewById(R.id.mute);
		mute.performClick();
		assertTrue(audio.isMicrophoneMute());
		assertEquals(R.drawable.muteoff, shadowOf(mute.getDrawable()).getCreatedFromResId());
		mute.performClick();
		assertFalse(audio.isMicrophoneMute());
		assertEquals(R.drawable.muteon, shadowOf(mute.getDrawable()).getCreatedFromResId());

		// The contacts button opens the contacts list by its content URI.
		inCall.findViewById(R.id.contacts).performClick();
		Intent contacts = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.getData());
		inCall.dialer(null);
		assertFalse(inCall.isFinishing());

		// Ending the call from this host leaves the screen open and the process alive.
		inCall.findViewById(R.id.aftercallend).performClick();
		assertFalse(inCall.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void ringingThenIdleShowsMissedCall() throws Exception {
		Host.start("7", "Alice", "5551234");
		FullScreenCaller__RingingActivity ringing = ring();

		// IDLE after RINGING closes the ringing screen and opens the missed call screen. Its time
		// reads like "09:41 PM".
		Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5551234");

		assertTrue(ringing.isFinishing());
		FullScreenCaller__MissCallActivity missed = Host.open(FullScreenCaller__MissCallActivity.class).get();
		assertEquals("Alice", text(missed, R.id.name));
		assertEquals("5551234", text(missed, R.id.number));
		assertTrue(text(missed, R.id.time).matches("\\d\\d:\\d\\d [AP]M"));
		// Reply dials the caller back with ACTION_CALL on tel:5551234.
		missed.reply(null);
		Intent call = shadowOf(Host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:5551234", call.getDataString());
		missed.findViewById(R.id.exit).performClick();
		assertTrue(missed.isFinishing());
	}

	@Test
	public void outgoingCallShowsScreenWhenOffHook() throws Exception {
		Host.start("7", "Bob", "5559876");
		// The outgoing broadcast stores the number in Prefs.outgoingnumber. The OFFHOOK call state
		// then opens the outgoing screen after 800 ms.
		Host.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		Host.idle(0);
		assertEquals("5559876", Prefs.getInstanse().outgoingnumber);

		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idle(800);
		FullScreenCaller__OutGoingActivity outgoing = Host.open(FullScreenCaller__OutGoingActivity.class).get();
		// Like the in-call screen, the outgoing screen shows the number in R.id.name and the name
		// in R.id.number.
		assertEquals("5559876", text(outgoing, R.id.name));
		assertEquals("Bob", text(outgoing, R.id.number));
		Thread.sleep(1300);
		Host.idle(0);
		assertTrue(text(outgoing, R.id.textTimer).matches("00:0[1-3]"));

		AudioManager audio = (AudioManager) outgoing.getSystemService(Context.AUDIO_SERVICE);
		outgoing.findViewById(R.id.speaker).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		outgoing.findViewById(R.id.mute).performClick();
		assertTrue(audio.isMicrophoneMute());
		outgoing.findViewById(R.id.contacts).performClick();
		assertEquals(ContactsContract.Contacts.CONTENT_URI, shadowOf(Host.app()).getNextStartedActivity().getData());
		outgoing.dialer(null);
		outgoing.findViewById(R.id.aftercallend).performClick();
		assertFalse(outgoing.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void endedOutgoingCallLeavesTheNextIncomingCallToItsScreens() throws Exception {
		Host.start("7", "Bob", "5559876");
		Host.app().sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		Host.idle(0);
		TelephonyManager telephony = (TelephonyManager) Host.app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idle(800);
		Host.open(FullScreenCaller__OutGoingActivity.class);
		// the end's broadcast may reach the app before its listener hears of it
		Host.phoneState(TelephonyManager.EXTRA_STATE_IDLE, "5559876");
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

		ring();
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234");
		Host.open(FullScreenCallerReciedByCustom.class);
		Host.idle(800);
		// After an ended outgoing call, an incoming call going OFFHOOK opens only the in-call
		// screen, not the outgoing one.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void outgoingScreenOffOpensNothing() throws Exception {
		Context app = Host.start("7", "Bob", "5559876").get();
		// Turns the outgoing screen off.
		Prefs.getInstanse().isOutgoing = false;
		Prefs.getInstanse().savePref(app);

		app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5559876"));
		Host.idle(0);
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		Host.idle(800);

		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void timersShowMinutesAndSecondsAndHoursOnlyWhenThereAreAny() throws Exception {
		for (Class<?> screen : new Class<?>[] { FullScreenCaller__RingingActivity.class, FullScreenCaller__OutGoingActivity.class,
				FullScreenCallerReciedByCustom.class }) {
			// Calls the private getDurationString by reflection on a bare instance, so it cannot
			// use the activity's views. 125 s gives 02:05 and 3725 s gives 01:02:05. 360000 s
			// gives 100:00:00, so the hours are not capped at two digits.
			Method duration = screen.getDeclaredMethod("getDurationString", int.class);
			duration.setAccessible(true);
			Object activity = screen.getDeclaredConstructor().newInstance();
			assertEquals("00:00", duration.invoke(activity, 0));
			assertEquals("02:05", duration.invoke(activity, 125));
			assertEquals("01:02:05", duration.invoke(activity, 3725));
			assertEquals("100:00:00", duration.invoke(activity, 360000));
		}
	}

	@Test
	public void repeatedRingingOpensOneScreen() throws Exception {
		Host.start("7", "Alice", "5551234");
		Host.phoneState(RINGING, "5551234");
		Host.phoneState(RINGING, "5551234");
		Host.idle(100);

		Host.open(FullScreenCaller__RingingActivity.class);
		// Two RINGING broadcasts start one screen, so nothing is left after opening it.
		assertNull(shadowOf(Host.app()).getNextStartedActivity());
	}

	@Test
	public void unknownNumberShowsUnknown() throws Exception {
		Host.start("7", "Alice", "5551234");
		// A number that matches no contact shows "Unknown".
		Host.phoneState(RINGING, "5550000");
		Host.idle(100);

		assertEquals("Unknown", text(Host.open(FullScreenCaller__RingingActivity.class).get(), R.id.name));
	}
}
