package fullscreen.callerid.hdcaller.details;

import android.graphics.Bitmap;

// the values and per-call flags that every screen shares
public class Util {
	// theme backgrounds of the call screens, indexed by Prefs.imageposition
	public static int[] mThumbIds = { R.drawable.background_11, R.drawable.background_12, R.drawable.background_13,
			R.drawable.background_14 };
	// font files under assets/fonts, indexed by Prefs.fontpos
	public static String[] fontFiles = { "DejaVuSans.ttf", "DejaVuSans-Bold.ttf", "DejaVuSerif.ttf", "DejaVuSerif-Italic.ttf",
			"DejaVuSansMono.ttf", "DejaVuSansCondensed.ttf" };
	// button styles: the same Prefs.rowposition indexes all three
	public static int[] accept = { R.drawable.accept1, R.drawable.accept2, R.drawable.accept3 };
	public static int[] decline = { R.drawable.decline1, R.drawable.decline2, R.drawable.decline3 };
	public static int[] endcall = { R.drawable.endcall1, R.drawable.endcall2, R.drawable.endcall3 };
	// text colours of the colour grid
	public static String[] colors = { "#FFFFFF", "#000000", "#F44336", "#E91E63", "#9C27B0", "#3F51B5", "#2196F3",
			"#00BCD4", "#4CAF50", "#CDDC39", "#FFEB3B", "#FF9800" };
	public static String fullScreenTestID = "test-interstitial";
	// the speaker is off when a call starts, so the first press turns it on
	public static boolean speakerOff = true;
	// true after muting
	public static boolean muteOff = false;
	public static boolean isMisscall, isRecieved, isCalled, isMissCallAccepted, isThtough, isRecievedFromCustom,
			isSecondTime, isMatchedForBitmap;
	public static Bitmap image;
	// the chosen entry of the colour grid
	public static int selectedColor;
}
