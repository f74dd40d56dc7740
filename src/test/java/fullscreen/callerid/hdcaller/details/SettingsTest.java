/*
 * Tests the settings screen as a user reaches it. Each test opens Settings from the main activity,
 * optionally over preferences saved beforehand, and then works one widget. It then checks both
 * what the widget shows and what was written, by loading a fresh Prefs from storage instead of
 * trusting any object in memory.
 */
package fullscreen.callerid.hdcaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTypeface;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens Settings from the start screen, as the user does, over what is stored. */
	private static FullScreenCaller__Setting settings(Prefs stored) throws Exception {
		MainActivity main = Host.start().get();
		// The values are saved after start's reset and before Settings is created, so the screen
		// reads them when it builds its widgets.
		if (stored != null) {
			stored.savePref(main);
		}
		// The null argument plays the clicked View. The activity start goes to the host's queue,
		// where open picks it up.
		main.settings(null);
		return Host.open(FullScreenCaller__Setting.class).get();
	}

	private static Prefs stored() {
		// A new Prefs loaded from the application's storage shows only what was saved, not what
		// the screen holds in memory.
		Prefs prefs = new Prefs();
		prefs.loadPref(Host.app());
		return prefs;
	}

	private static String font(TextView label) {
		// The family name comes from Robolectric's typeface shadow. The font tests check that it
		// ends with the chosen font file's name.
		return ShadowTypeface.class.cast(shadowOf(label.getTypeface())).getFontDescription().getFamilyName();
	}

	@Test
	public void checkBoxesShowAndSaveTheScreens() throws Exception {
		Prefs saved = new Prefs();
		saved.isOutgoing = false;
		saved.iscalllog = true;
		FullScreenCaller__Setting settings = settings(saved);
		CheckBox incoming = (CheckBox) settings.findViewById(R.id.chk_incomimg);
		CheckBox outgoing = (CheckBox) settings.findViewById(R.id.chk_outgoingcall);
		CheckBox sms = (CheckBox) settings.findViewById(R.id.chk_incomingsms);
		assertTrue(incoming.isChecked());
		assertFalse(outgoing.isChecked());
		assertTrue(sms.isChecked());

		incoming.performClick();
		outgoing.performClick();
		sms.performClick();

		assertFalse(stored().isIncoming);
		assertTrue(stored().isOutgoing);
		assertFalse(stored().isSms);
	}

	@Test
	public void seekBarStartsAtSavedSizeAndSavesProgressPlusTen() throws Exception {
		Prefs saved = new Prefs();
		saved.font_size = 16;
		FullScreenCaller__Setting settings = settings(saved);
		SeekBar seek = (SeekBar) settings.findViewById(R.id.seekBar1);
		// The bar shows the saved size minus ten: 16 shows as 6. Setting 7 then saves 17 and gives
		// the label a text size of 17.
		assertEquals(6, seek.getProgress());

		seek.setProgress(7);

		assertEquals(17, stored().font_size);
		assertEquals(17f, ((TextView) settings.findViewById(R.id.texthello)).getTextSize(), 0.01);
	}

	@Test
	public void spinnerListsFontsStartsAtSavedOneAndSavesAChoice() throws Exception {
		Prefs saved = new Prefs();
		saved.fontpos = 1;
		FullScreenCaller__Setting settings = settings(saved);
		Spinner spin = (Spinner) settings.findViewById(R.id.spinner);
		assertEquals(Util.fontFiles.length, spin.getAdapter().getCount());
		assertEquals(1, spin.getSelectedItemPosition());
		// Opening the screen and setting the spinner to its saved position must leave the stored
		// value as it was.
		assertEquals(1, stored().fontpos);

		spin.setSelection(3);
		// The spinner reports a selection through the main looper, so the looper runs before the
		// stored position is read.
		Host.idle(0);

		assertEquals(3, stored().fontpos);
		assertTrue(font((TextView) settings.findViewById(R.id.fontsize)).endsWith(Util.fontFiles[3]));
		assertTrue(font((TextView) spin.getSelectedView()).endsWith(Util.fontFiles[3]));
	}

	@Test
	public void colourGridSavesColourRecoloursLabelsAndCloses() throws Exception {
		FullScreenCaller__Setting settings = settings(null);
		settings.findViewById(R.id.color).performClick();
		Dialog grid = ShadowDialog.getLatestDialog();
		GridView colours = (GridView) grid.findViewById(R.id.grid);
		assertEquals(Util.colors.length, colours.getAdapter().getCount());

		// The item at position 2, with id 2, is clicked. No item view is passed.
		colours.performItemClick(null, 2, 2);

		assertEquals(Color.parseColor(Util.colors[2]), stored().custemcolor);
		assertEquals(Color.parseColor(Util.colors[2]), ((TextView) settings.findViewById(R.id.fontsize)).getCurrentTextColor());
		assertFalse(grid.isShowing());
	}

	@Test
	public void buttonStyleRowSavesStyleShowsItAndCallScreensUseIt() throws Exception {
		FullScreenCaller__Setting settings = settings(null);
		settings.setButtonStyle(null);
		Dialog styles = ShadowDialog.getLatestDialog();
		ListView rows = (ListView) styles.findViewById(R.id.listView);
		// populateItems makes the list build its row views, so that getChildAt(2) exists to be
		// clicked.
		shadowOf(rows).populateItems();

		rows.getChildAt(2).performClick();

		assertEquals(2, stored().rowposition);
		ImageView accept = (ImageView) settings.findViewById(R.id.settingAccept);
		assertEquals(Util.accept[2], shadowOf(accept.getDrawable()).getCreatedFromResId());
		assertFalse(styles.isShowing());
		// A ringing broadcast from a number with no contact. The 100 ms idle lets any delayed
		// start of the ringing screen run before open looks for it. That screen's decline button
		// must use the saved style at index 2.
		Host.phoneState(android.telephony.TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		Host.idle(100);
		ImageView decline = (ImageView) Host.open(FullScreenCaller__RingingActivity.class).get().findViewById(R.id.exit);
		assertEquals(Util.decline[2], shadowOf(decline.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void upArrowClosesTheScreen() throws Exception {
		FullScreenCaller__Setting settings = settings(null);

		// android.R.id.home is the id the action bar's up arrow sends.
		shadowOf(settings).clickMenuItem(android.R.id.home);

		assertTrue(settings.isFinishing());
	}
}
