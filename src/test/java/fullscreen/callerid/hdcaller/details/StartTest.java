/*
 * Checks the launcher start. After Host.start, the database manager's getfiles gives a non-null
 * result, and a click on the third theme tile stores position 2, which is read back through a
 * fresh Prefs.
 */
package fullscreen.callerid.hdcaller.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherStartCreatesPhotoTableAndTapOnThemeSavesIt() throws Exception {
		MainActivity main = Host.start().get();
		assertNotNull(DBManager.getInstance(main).getfiles());

		GridView themes = (GridView) main.findViewById(R.id.themes);
		themes.performItemClick(themes.getChildAt(2), 2, 2);

		Prefs stored = new Prefs();
		stored.loadPref(main);
		assertEquals(2, stored.imageposition);
	}
}
