/*
 * Shows a full-screen panel for an outgoing call, styled from Prefs (text colour, font size, font
 * asset, background preset, end-call icon). onCreate closes at once unless Prefs reports a
 * connected call. Otherwise it fills the two text views and starts a one-second timer that counts
 * elapsed seconds into the timer text. It then sets the background from a stored contact photo, or
 * from a preset if none matches. The end-call and dial-pad actions reach ITelephony by reflection
 * on TelephonyManager. Speaker and mute toggle AudioManager, and their on/off state is kept in
 * static fields of Util, so it carries over between instances.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;
import fullscreen.callerid.hdcaller.details.receiver.OutgoingCallReceiver;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class FullScreenCaller__OutGoingActivity extends AppCompatActivity {

    public Intent intent;
    public String phoneNumber;
    boolean iscall = false;
    Animation animationScale;
    /**
     * Static reference to the most recently started or resumed instance, set again in onStart and
     * onResume.
     */
    public static Activity act;
    /**
     * Static, and overwritten each time dialer or blockCall fetches the telephony interface.
     */
    public static ITelephony telephonyService;

    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();

        // Exits before setContentView, so no view fields are assigned when no call is connected.
        if (!Prefs.getInstanse().iscallConnected) {
            finish();
            return;
        }

        try {
            setContentView(R.layout.fullscreen__outgoing);
            animationScale = AnimationUtils.loadAnimation(this, R.anim.aa);

            textTimer = (TextView) findViewById(R.id.textTimer);
            imageBack = (ImageView) findViewById(R.id.imageBack);
            // Reloads preferences from storage before the colour, size, font and image reads below
            // use them.
            Prefs.getInstanse().loadPref(getApplicationContext());

            nameDb = DBManager.getInstance(getApplicationContext()).getfiles();

            speaker = (ImageView) findViewById(R.id.speaker);
            mute = (ImageView) findViewById(R.id.mute);
            contacts = (ImageView) findViewById(R.id.contacts);
            name = (TextView) findViewById(R.id.name);
            number = (TextView) findViewById(R.id.number);
            name.setTextColor(Prefs.getInstanse().custemcolor);
            name.setTextSize(Prefs.getInstanse().font_size);
            number.setTextColor(Prefs.getInstanse().custemcolor);
            textTimer.setTextColor(Prefs.getInstanse().custemcolor);
            number.setTextSize(Prefs.getInstanse().font_size);
            afterEndcall = (ImageView) findViewById(R.id.aftercallend);
            context = this;
            // The view named name gets the dialled number and the view named number gets the
            // receiver's stored name; number's size is set twice and ends at font_size + 4.
            name.setText(Prefs.getInstanse().outgoingnumber);
            number.setText(OutgoingCallReceiver.OutgoingName);
            number.setTextSize(Prefs.getInstanse().font_size + 4);
            name.setTextSize(Prefs.getInstanse().font_size);

            // The font file is picked by index fontpos from Util.fontFiles under the assets fonts
            // folder.
            Typeface font = Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);

            number.setTypeface(font);
            name.setTypeface(font);
            textTimer.setTypeface(font);

            afterEndcall.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        afterEndcall.startAnimation(animationScale);
                        // The screen closes only when endCall reports success; on false or an
                        // exception it stays open.
                        if (blockCall(FullScreenCaller__OutGoingActivity.this)) {
                            finish();
                        }
                    } catch (Exception e) {

                    }
                }
            });

            // The first tick fires after 1000 ms, then every 1000 ms. count is incremented on the
            // timer thread, but the text is set on the UI thread; after 75 ticks it reads "01:15".
            t= new Timer();
            t.scheduleAtFixedRate(
                    new TimerTask() {
                        public void run() {
                            count++;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    textTimer.setText(getDurationString(count));
                                }
                            });
                        }
                    },
                    1000,
                    1000
            );

            // The return value is ignored; the call only updates the contactId field.
            fetchContactIdFromPhoneNumber(Prefs.getInstanse().outgoingnumber);
            boolean haveProfile = false;
            // Entries are matched by contact name, and photoId holds an image file path. The loop
            // does not stop at the first match, so the last matching entry whose file exists wins.
            for (int i = 0; i < nameDb.size(); i++) {
                String name = nameDb.get(i).contact;
                if (OutgoingCallReceiver.OutgoingName.equals(name)) {
                    File imgFile = new File(nameDb.get(i).photoId);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                        imageBack.setImageBitmap(myBitmap);
                        haveProfile = true;
                    }
                }
            }

            if (!haveProfile) {
                // Fallback when no entry matched or its file was missing; the preset is set as the
                // view background, not as its image bitmap.
                imageBack.setBackgroundResource(Util.mThumbIds[Prefs.getInstanse().imageposition]);
            }
        }catch (Exception e){
            // Any failure during setup ends the app's whole process instead of leaving a
            // half-built screen.
            Process.killProcess(Process.myPid());
        }
    }

    /**
     * Scales the input to 100x100, then paints a circle of radius 50 centred at (50,50) with a
     * clamped bitmap shader. The fresh ARGB_8888 output starts transparent, so the corners outside
     * the circle stay clear.
     */
    public static Bitmap createRoundImage(Bitmap loadbitmap) {
        System.out.println("loadbitmap" + loadbitmap);
        loadbitmap = Bitmap.createScaledBitmap(loadbitmap, 100, 100, true);
        Bitmap output = Bitmap.createBitmap(loadbitmap.getWidth(), loadbitmap.getHeight(), Bitmap.Config.ARGB_8888);
        BitmapShader shader = new BitmapShader(loadbitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);

        Canvas c = new Canvas(output);
        c.drawCircle(loadbitmap.getWidth() / 2, loadbitmap.getHeight() / 2, loadbitmap.getWidth() / 2, paint);

        return output;
    }

    /**
     * Opens the system contacts list by sending ACTION_VIEW on the Contacts content URI.
     */
    public void contacts(View v) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        startActivity(intent);
    }

    public void dialer(View v) {

        TelephonyManager tm = (TelephonyManager) this.getSystemService(this.TELEPHONY_SERVICE);
        try {
            // getITelephony is not public, so it is looked up on TelephonyManager's runtime class
            // and made accessible before it is invoked. Any Throwable is printed and the tap has
            // no effect.
            String className = tm.getClass().getName();
            Class c = Class.forName(className);
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(tm);
            telephonyService.showCallScreenWithDialpad(true);
            m.invoke(m);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Splits a second count into h, m and s and drops the hour field when it is zero, so 75 gives
     * "01:15" and 3725 gives "01:02:05".
     */
    private String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        seconds = seconds % 60;

        if (twoDigitString(hours).equals("00"))
            return twoDigitString(minutes) + ":" + twoDigitString(seconds);
        else
            return twoDigitString(hours) + ":" + twoDigitString(minutes) + ":" + twoDigitString(seconds);
    }

    /**
     * Pads values 0 to 9 with a leading zero and returns larger values unchanged, so 100 or more
     * hours print three digits.
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        } else if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    TextView name, number;
    ImageView imageBack;
    Button callSpeakerOne;
    Button showpad, endCall;
    /**
     * Saved entries from DBManager, each pairing a contact name with a photo file path; read once
     * in onCreate.
     */
    ArrayList<PhoneContactNumbers> nameDb;
    ImageView speaker, mute, contacts, afterEndcall;
    Context context;

    /**
     * Ends the active call through ITelephony. Exceptions are printed and give false, so the
     * caller keeps the screen while the call goes on.
     */
    public boolean blockCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(this.TELEPHONY_SERVICE);
        try {
            String className = tm.getClass().getName();
            Class c = Class.forName(className);
            Method m = c.getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            telephonyService = (ITelephony) m.invoke(tm);
            return telephonyService.endCall();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Util.speakerOff true means the speaker is currently off, so a tap turns it on and shows the
     * "off" icon as the next action. The audio mode is set to MODE_IN_CALL before each toggle.
     */
    public void speaker(View v) {

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_IN_CALL);

        if (Util.speakerOff) {
            audioManager.setSpeakerphoneOn(true);
            speaker.setImageResource(R.drawable.speakeroff);
            speaker.setBackgroundResource(R.drawable.shape);
            Util.speakerOff = false;
        } else {
            audioManager.setSpeakerphoneOn(false);
            speaker.setImageResource(R.drawable.speakeron);
            speaker.setBackgroundResource(R.drawable.shape1);
            Util.speakerOff = true;
        }
    }

    /**
     * Same toggle pattern as speaker. Util.muteOff true means the mic is muted, so a tap unmutes
     * it and flips the flag back.
     */
    public void mute(View v) {

        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        audioManager.setMode(AudioManager.MODE_IN_CALL);

        if (Util.muteOff) {
            audioManager.setMicrophoneMute(false);
            mute.setImageResource(R.drawable.muteon);
            mute.setBackgroundResource(R.drawable.shape1);
            Util.muteOff = false;
        } else {
            audioManager.setMicrophoneMute(true);
            mute.setImageResource(R.drawable.muteoff);
            mute.setBackgroundResource(R.drawable.shape);
            Util.muteOff = true;
        }
    }

    String contactId = "";
    /**
     * Elapsed call seconds, increased only by the timer task.
     */
    int count = 0;
    TextView textTimer;
    Timer t;

    public String fetchContactIdFromPhoneNumber(String phoneNumber) {
        // PhoneLookup matches the URI-encoded number against stored phone numbers.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor cursor = getContentResolver().query(
                uri, new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID},
                null, null, null);

        // Walks every row, so the last row's _ID wins. With no rows, contactId keeps its previous
        // value, which starts as "".
        if (cursor.moveToFirst()) {
            do {
                contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return contactId;
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public static boolean isCancel;

    @Override
    protected void onDestroy() {
        // Stops the timer so its task no longer posts text updates for a destroyed screen.
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        act = this;
        super.onStart();
    }

    @Override
    public void onResume() {
        FullScreenCaller__OutGoingActivity.act = this;
        // Picks the end-call icon by rowposition on every resume, so a changed preference shows on
        // return.
        afterEndcall.setImageResource(Util.endcall[Prefs.getInstanse().rowposition]);
        super.onResume();
    }

    /**
     * Left empty so the back key cannot leave the call screen; it closes through the end-call
     * button or finish().
     */
    @Override
    public void onBackPressed() {
    }

    Handler callActionHandler = new Handler();
    Runnable finishWhenDisconnected = new Runnable() {
        @Override
        public void run() {
            // Finishes only once Prefs reports the call as no longer connected; while it is
            // connected, the run does nothing.
            if (!Prefs.getInstanse().iscallConnected) {
                FullScreenCaller__OutGoingActivity.this.finish();
            }
        }
    };
}
