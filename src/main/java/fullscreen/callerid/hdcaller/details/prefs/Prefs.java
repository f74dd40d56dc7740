package fullscreen.callerid.hdcaller.details.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import fullscreen.callerid.hdcaller.details.R;

// the file for save and get the app progress ......
public class Prefs {
   public float mono;
   // hold the color of the Show Caller name in the ring screen
    public int custemcolor;
    // hold the position of the background image......
    public int imageposition;
    // hold the main background image id for different background against the position...
    public int imagephoto;
    // hold the color for display number or name on incomming call while receiving the call
    public int incomingcallcaller;
    // hold the color for display number or name on miss call
    public int missedcallcaller;
    // hold message text color ......
    public int messagecaller;
    // hold the text family from the select from ......
    public int fontpos;
    public int font_size;
    // hold the postion of the set image on caller screen from the select from ......
    public int rowposition;
    public int dlg;
    public int dlg1;
    // hold the image for different image for caller screen ......
    public String themeimageid;
    public String outgoingnumber;
    public String name;
    public String number;
    public boolean isSms;
    public boolean iscalllog;
    public boolean iscallConnected;
    public boolean check_noti;
    // whether the incoming call screen is enabled ......
    public boolean isIncoming;
    // whether the outgoing call screen is enabled ......
    public boolean isOutgoing;
    public boolean isMissed;
    public boolean isRead;
    /**
     * Every key below lives in this one private preferences file; renaming a key makes it read
     * back its constructor default.
     */
    final String MYPREF = "myPrefs";
    // hold the key of the incomming call save ....
    final String INCOMING = "isIncoming";
    // hold the key of the out going call save ....
    final String OUTGOING = "isOutgoing";
    // hold the key of the miss call save ....
    final String MISSED = "isMissed";
    // hold the key of the call log save ....
    final String CALLLOG = "iscalllog";
    // hold the key of the sms save ....
    final String SMS = "isSms";
    // hold the key of the image position save ....
    final String IMAGEPOSITION = "imageposition";
    // hold the key of the customsize color save ....
    final String CUSTEMCOLOR = "custemcolor";
    final String THEMEIMAGEID = "themeimageid";
    // hold the key of image photo save ....
    final String IMAGEPHOTO = "imagephoto";
    // hold the key of the incomng call color save ....
    final String INCOMINGCALLCALLER = "incomingcallcaller";
    // hold the key of the miss call color save ....
    final String MISSEDCALLCALLER = "missedcallcaller";
    final String MESSAGECALLER = "messagecaller";
    final String FONTTYPEMONO = "mono";
    // hold the key of the out going number save ....
    final String OUTGOINGNUMBER = "outgoingnumber";
    final String ISREAD = "isRead";
    final String INCOMING_NAME = "name";
    final String INCOMING_NUMBER = "number";
    final String FONT_POSI = "fontpos";
    final String SIZE_FONT = "font_size";
    final String CHECK_NOTI = "check_noti";
    final String SELECT_IMAGE_ROW_POS = "rowposition";
    public String DIALOG = "dlg";
    public String DIALOG1 = "dlg1";
    SharedPreferences.Editor shavedEditor;
    // mkae the object of the save pref class for access it anywhere
    static Prefs _instance = new Prefs();
    public String CALL_CONNECTED = "iscallConnected";

    /**
     * These values are also the fallbacks loadPref uses for keys never saved, so a fresh install
     * starts with the incoming and outgoing screens on.
     */
    public Prefs() {
        // Starts true so the first incoming ring is allowed to open the ringing screen.
        iscallConnected = true;
        isIncoming = true;
        isOutgoing = true;
        iscalllog = false;
        isMissed = false;
        isSms = true;
        isRead = false;
        check_noti = false;
        imageposition = 0;
        custemcolor = Color.RED;
        imagephoto = R.drawable.background_11;
        incomingcallcaller = Color.BLUE;
        missedcallcaller = Color.WHITE;
        messagecaller = Color.WHITE;
        rowposition = 0;
        fontpos = 5;
        mono = 10.0f;
        themeimageid = "";
        name = "";
        number = "";
        font_size = 16;
        dlg = 1;
        dlg1 = 1;
    }

    public static Prefs getInstanse() {
        return _instance;
    }

    /**
     * Replaces each field with its stored value and keeps the current value when a key is absent;
     * outgoingnumber has no constructor default, so it stays null until it is saved.
     */
    public void loadPref(Context applicationContext) {
        SharedPreferences perf = applicationContext.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
        check_noti = perf.getBoolean(CHECK_NOTI, check_noti);
        iscallConnected = perf.getBoolean(CALL_CONNECTED, iscallConnected);
        isIncoming = perf.getBoolean(INCOMING, isIncoming);

        isIncoming = perf.getBoolean(INCOMING, isIncoming);
        isOutgoing = perf.getBoolean(OUTGOING, isOutgoing);
        isMissed = perf.getBoolean(MISSED, isMissed);
        isRead = perf.getBoolean(ISREAD, isRead);
        iscalllog = perf.getBoolean(CALLLOG, iscalllog);
        isSms = perf.getBoolean(SMS, isSms);
        themeimageid = perf.getString(THEMEIMAGEID, themeimageid);
        imageposition = perf.getInt(IMAGEPOSITION, imageposition);
        custemcolor = perf.getInt(CUSTEMCOLOR, custemcolor);
        imagephoto = perf.getInt(IMAGEPHOTO, imagephoto);
        rowposition = perf.getInt(SELECT_IMAGE_ROW_POS, rowposition);
        fontpos = perf.getInt(FONT_POSI, fontpos);
        incomingcallcaller = perf.getInt(INCOMINGCALLCALLER, incomingcallcaller);
        missedcallcaller = perf.getInt(MISSEDCALLCALLER, missedcallcaller);
        messagecaller = perf.getInt(MESSAGECALLER, messagecaller);
        outgoingnumber = perf.getString(OUTGOINGNUMBER, outgoingnumber);
        number = perf.getString(INCOMING_NUMBER, number);
        name = perf.getString(INCOMING_NAME, name);
        // mono is stored as a float, so it must stay read with getFloat; reading a key as a
        // different type throws.
        mono = perf.getFloat(FONTTYPEMONO, mono);
        font_size = perf.getInt(SIZE_FONT, font_size);
        dlg = perf.getInt(DIALOG, dlg);
        dlg1 = perf.getInt(DIALOG1, dlg1);

    }

    /**
     * Writes every field under the same keys that loadPref reads, so a new field needs a put here
     * and a get there.
     */
    public boolean savePref(Context applicationContext) {
        SharedPreferences shared = applicationContext.getSharedPreferences(MYPREF, Context.MODE_PRIVATE);
        shavedEditor = shared.edit();
        shavedEditor.putBoolean(CHECK_NOTI, check_noti);
        shavedEditor.putBoolean(CALL_CONNECTED, iscallConnected);
        shavedEditor.putBoolean(INCOMING, isIncoming);

        shavedEditor.putBoolean(OUTGOING, isOutgoing);
        shavedEditor.putBoolean(MISSED, isMissed);
        shavedEditor.putBoolean(SMS, isSms);
        shavedEditor.putBoolean(ISREAD, isRead);
        shavedEditor.putBoolean(CALLLOG, iscalllog);
        shavedEditor.putInt(IMAGEPOSITION, imageposition);
        shavedEditor.putInt(CUSTEMCOLOR, custemcolor);
        shavedEditor.putInt(FONT_POSI, fontpos);
        shavedEditor.putString(THEMEIMAGEID, themeimageid);
        shavedEditor.putInt(IMAGEPHOTO, imagephoto);
        shavedEditor.putInt(INCOMINGCALLCALLER, incomingcallcaller);
        shavedEditor.putInt(MISSEDCALLCALLER, missedcallcaller);
        shavedEditor.putInt(MESSAGECALLER, messagecaller);
        shavedEditor.putInt(SELECT_IMAGE_ROW_POS, rowposition);
        shavedEditor.putFloat(FONTTYPEMONO, mono);
        shavedEditor.putString(OUTGOINGNUMBER, outgoingnumber);
        shavedEditor.putString(INCOMING_NAME, name);
        shavedEditor.putString(INCOMING_NUMBER, number);
        shavedEditor.putInt(SIZE_FONT, font_size);
        shavedEditor.putInt(DIALOG, dlg);
        shavedEditor.putInt(DIALOG1, dlg1);

        // commit writes at once and returns false when the write fails.
        return shavedEditor.commit();
    }
}
