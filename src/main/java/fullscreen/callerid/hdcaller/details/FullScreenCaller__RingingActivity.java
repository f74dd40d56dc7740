/*
 * Shows a full-screen incoming-call screen over the lock screen, styled from Prefs and filled with
 * the caller name and number held in PhoneCallReceiver's static fields. onCreate picks a
 * background: a stored photo from the DBManager list whose contact equals the caller name, else a
 * built-in thumbnail. The answer button picks one of three answering routes by SDK level, then
 * starts a one-second Timer that writes the elapsed time into textTimer and posts a delayed
 * handoff to FullScreenCallerReciedByCustom. The end button hangs up through the ITelephony
 * interface reached by reflection. onDestroy cancels both the timer and the pending handoff.
 */
package fullscreen.callerid.hdcaller.details;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;
import fullscreen.callerid.hdcaller.details.receiver.PhoneCallReceiver;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("WrongConstant")
public class FullScreenCaller__RingingActivity extends AppCompatActivity  {
    /**
     * Set to this instance in onCreate and never cleared here, so it keeps pointing at the last
     * created instance after it finishes.
     */
    public static Activity act;
    public static boolean isattendCall=false;
    public String phoneNumber;
    public Intent i;
    private long startTime = 0L;
    private Handler myHandler = new Handler();
    long timeInMillies = 0L, timeSwap = 0L, finalTime = 0L;
    Context context;
    /**
     * Set to true after the shell key-event path or the pre-Lollipop broadcast path runs; the
     * Android O path leaves it false.
     */
    boolean iscall = false;
    /**
     * Last contact _ID found by fetchContactIdFromPhoneNumber; empty until a lookup finds a row,
     * and a later lookup with no rows leaves the old value in place.
     */
    String contactId = "";
    /**
     * Seconds since the call was answered; the Timer thread increments it and the UI thread reads
     * it to format textTimer.
     */
    int count=0;
    LinearLayout contactLay,speakerLay;
    TextView name;
    TextView number;
    ImageView anserCall,endCall;
    public static TextView textTimer;
    ImageView imageBack;
    LinearLayout ansLay;
    Animation animationScale;
    /**
     * One timer per answer, because the answer button is made unclickable on its first tap.
     */
    Timer t;
    ArrayList<PhoneContactNumbers> nameDb;
    /**
     * Written by blockCall and answer each time they resolve the interface by reflection.
     */
    public static ITelephony telephonyService;

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // show over the lock screen and keep the screen on while ringing
        this.getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getSupportActionBar().hide();
        // A call already marked connected means this ringing screen has nothing to show, so it
        // closes before any layout or view lookup happens.
        if (Prefs.getInstanse().iscallConnected){
            finish();
        } else{

            // Any exception thrown during setup ends up in the catch at the bottom, which kills
            // the whole app process.
            try {

                nameDb= DBManager.getInstance(getApplicationContext()).getfiles();
                setContentView(R.layout.fullscreen__ringing);


                animationScale = AnimationUtils.loadAnimation(this, R.anim.aa);
                // Reset for each ringing screen; the pre-O answer path sets isRecievedFromCustom
                // back to true.
                Util.isRecievedFromCustom=false;
                Util.isThtough=true;
                imageBack = (ImageView) findViewById(R.id.imageBack);
                ansLay=(LinearLayout)findViewById(R.id.ansLay);
                act = this;
                textTimer=(TextView)findViewById(R.id.textTimer);
                anserCall = (ImageView) findViewById(R.id.accept);
                endCall = (ImageView) findViewById(R.id.exit);
                name = (TextView) findViewById(R.id.name);
                number = (TextView) findViewById(R.id.number);
                name.setTextColor(Prefs.getInstanse().custemcolor);
                name.setTextSize(Prefs.getInstanse().font_size);
                number.setTextColor(Prefs.getInstanse().custemcolor);
                number.setTextSize(Prefs.getInstanse().font_size);
                textTimer.setTextColor(Prefs.getInstanse().custemcolor);
                context = this;
                number.setText(PhoneCallReceiver.incommingNumber);
                name.setText(PhoneCallReceiver.incomingName);
                // The caller's name and number are stored and saved in Prefs; the stored name is
                // what the photo loop below matches against.
                Prefs.getInstanse().name = PhoneCallReceiver.incomingName;
                Prefs.getInstanse().number = PhoneCallReceiver.incommingNumber;
                Prefs.getInstanse().savePref(context.getApplicationContext());
                number.setTextSize(Prefs.getInstanse().font_size);
                // The name is drawn 4 size units larger than the number, e.g. font_size 18 gives
                // 22 for the name and 18 for the number.
                name.setTextSize(Prefs.getInstanse().font_size + 4);
                // fontpos indexes Util.fontFiles, so it must stay within that array's bounds.
                Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);
                number.setTypeface(tf);
                name.setTypeface(tf);
                boolean isfileread=false;
                // Every entry whose contact equals the caller name and whose file exists
                // overwrites the image, so the last matching entry in the list wins.
                for(int j=0;j<nameDb.size();j++){

                    String contact=nameDb.get(j).contact;

                    if( Prefs.getInstanse().name.equals(contact))
                    {

                        File imgFile = new File(nameDb.get(j).photoId);

                        if(imgFile.exists()){

                            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                            imageBack.setImageBitmap(myBitmap);
                            Util.image=myBitmap;
                            Util.isMatchedForBitmap=true;
                            isfileread=true;
                        }
                    }
                }
                // With no readable matching file, imageposition indexes Util.mThumbIds and the
                // thumbnail is set as the view's background rather than its image bitmap.
                if(!isfileread){

                    imageBack.setBackgroundResource(Util.mThumbIds[Prefs.getInstanse().imageposition]);
                    Util.isMatchedForBitmap=false;

                }

                textTimer.setVisibility(View.INVISIBLE);
                textTimer.setTypeface(tf);


                anserCall.setClickable(true);

                anserCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        anserCall.startAnimation(animationScale);


                        // Disabling the button before acting keeps a second tap from scheduling a
                        // second timer and handoff; on O and later without ANSWER_PHONE_CALLS the
                        // button stays disabled and nothing else happens.
                        anserCall.setClickable(false);
                        // O and later answer through TelecomManager; Lollipop up to O send a shell
                        // key event; older versions send a media-button broadcast.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                            if (checkSelfPermission(Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED) {


                                final TelecomManager telecomManager = (TelecomManager) FullScreenCaller__RingingActivity.this.getSystemService(TELECOM_SERVICE);

                                if (telecomManager != null) {
                                    telecomManager.acceptRingingCall();
                                }

                                // The in-call screen opens 2500 ms after the answer, and the
                                // timer's first tick comes 1000 ms after it starts, then every
                                // 1000 ms; e.g. after 3 ticks count is 3 and textTimer shows
                                // 00:03.
                                callActionHandler.postDelayed(runInCallActivity, 2500);
                                t = new Timer();
                                t.scheduleAtFixedRate(new TimerTask() {
                                                          @Override
                                                          public void run() {
                                                              count++;
                                                              FullScreenCaller__RingingActivity.this.runOnUiThread(new Runnable() {

                                                                  @Override
                                                                  public void run() {
                                                                      textTimer.setText(getDurationString(count));
                                                                  }
                                                              });

                                                          }
                                                      },
                                        1000,
                                        1000);

                            }

                        }

                        else
                        {
                            try {
                                // Set before the SDK split, so both pre-O routes mark the call as
                                // answered from this screen even if the key event later fails.
                                Util.isRecievedFromCustom=true;
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                                    // The shell command runs on a new thread; callActionHandler
                                    // was created on the main thread, so the handoff it posts from
                                    // here still runs on the main thread.
                                    new Thread(new Runnable() {
                                        @SuppressLint("NewApi")
                                        @Override
                                        public void run() {
                                            try {

                                                // simulate a headset hook press to answer the call
                                                Runtime.getRuntime().exec(
                                                        "input keyevent "
                                                                + Integer.toString(KeyEvent.KEYCODE_HEADSETHOOK));

                                                iscall = true;
                                                callActionHandler.postDelayed(runInCallActivity, 2500);

                                                t = new Timer();
                                                t.scheduleAtFixedRate(new TimerTask() {
                                                                          @Override
                                                                          public void run() {
                                                                              count++;
                                                                              FullScreenCaller__RingingActivity.this.runOnUiThread(new Runnable() {

                                                                                  @Override
                                                                                  public void run() {
                                                                                      textTimer.setText(getDurationString(count));
                                                                                  }
                                                                              });

                                                                          }
                                                                      },
                                                        1000,
                                                        1000);

                                            } catch (Exception e) {
                                                // If the shell command throws, a down and an up
                                                // headset-hook event go out as ordered broadcasts
                                                // only to receivers holding CALL_PRIVILEGED; this
                                                // path starts no timer and no handoff.
                                                Intent headphoneDown = new Intent(Intent.ACTION_MEDIA_BUTTON)
                                                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
                                                sendOrderedBroadcast(headphoneDown, "android.permission.CALL_PRIVILEGED");

                                                Intent headphoneUp = new Intent(Intent.ACTION_MEDIA_BUTTON)
                                                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));
                                                sendOrderedBroadcast(headphoneUp, "android.permission.CALL_PRIVILEGED");
                                            }
                                        }
                                    }).start();

                                } else {
                                    // The pre-Lollipop route broadcasts only the key-up event,
                                    // with no receiver permission required, and hands off after
                                    // 2000 ms instead of 2500.
                                    Intent headphoneUp = new Intent(Intent.ACTION_MEDIA_BUTTON);

                                    headphoneUp.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK));

                                    FullScreenCaller__RingingActivity.this.context.sendOrderedBroadcast(headphoneUp, null);

                                    startTime = SystemClock.uptimeMillis();
                                    t = new Timer();
                                    t.scheduleAtFixedRate(new TimerTask() {
                                                              @Override
                                                              public void run() {
                                                                  count++;
                                                                  FullScreenCaller__RingingActivity.this.runOnUiThread(new Runnable() {

                                                                      @Override
                                                                      public void run() {
                                                                          textTimer.setText(getDurationString(count));
                                                                      }
                                                                  });

                                                              }
                                                          },
                                            1000,
                                            1000);
                                    callActionHandler.postDelayed(runInCallActivity, 2000);


                                    iscall = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }


                    }
                });

                if (fetchContactIdFromPhoneNumber(PhoneCallReceiver.incommingNumber).length() > 0) {

                    // fetchContactIdFromPhoneNumber has just stored the match in the contactId
                    // field, which is what this URI is built from.
                    Uri contectUri = Uri.withAppendedPath(
                            ContactsContract.Contacts.CONTENT_URI,
                            String.valueOf(contactId)
                    );
                    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), contectUri);
                    if (input != null) {
                        BitmapFactory.decodeStream(new BufferedInputStream(input));
                        input.close();
                    }
                }

                endCall.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        endCall.startAnimation(animationScale);

                        // Ends the call through the context held by PhoneCallReceiver, not through
                        // this activity. The screen stays while the call could not be ended.
                        if (blockCall(PhoneCallReceiver.context)) {
                            FullScreenCaller__RingingActivity.this.finish();
                        }
                    }
                });

            }
            catch (Exception e){
                // Any setup failure, including a bad Prefs index or a failed contacts query, ends
                // the whole process rather than leaving a half-built screen.
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    /**
     * Opens the system contacts app by an explicit component name; startActivity throws
     * ActivityNotFoundException if that component is not installed.
     */
    public void contacts(View view){
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.contacts", "com.android.contacts.DialtactsContactsEntryActivity"));
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        intent.addCategory("android.intent.category.DEFAULT");
        startActivity(intent);

    }

    /**
     * Created at field initialisation on the main thread, so every runnable posted here runs on
     * the main thread whatever thread posts it.
     */
    Handler callActionHandler = new Handler();
    /**
     * Starts FullScreenCallerReciedByCustom from the application context, which needs
     * FLAG_ACTIVITY_NEW_TASK; SINGLE_TOP reuses an instance already on top, and this ringing
     * screen is not finished here.
     */
    Runnable runInCallActivity = new Runnable() {
        @Override
        public void run() {

            Intent intent = new Intent(context.getApplicationContext(), FullScreenCallerReciedByCustom.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

            context.getApplicationContext().startActivity(intent);

        }
    };
    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks that would keep writing into textTimer after the screen
        // is gone.
        if(t!=null){
            t.cancel();
        }
        // A pending handoff would open the in-call screen after this screen has gone.
        callActionHandler.removeCallbacks(runInCallActivity);

        super.onDestroy();
    }

    /**
     * Splits a second count into parts and drops the hour part when it is zero: 3725 gives 1 h, 2
     * min, 5 s and "01:02:05", while 65 gives "01:05".
     */
    private String getDurationString(int seconds) {

        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;

        seconds = (seconds% 3600) % 60;

        if (twoDigitString(hours).equals("00")) {
            return twoDigitString(minutes)+":"+twoDigitString(seconds);
        }

        return twoDigitString(hours)+":"+twoDigitString(minutes)+":"+twoDigitString(seconds);
    }

    /**
     * Pads single digits with a leading zero: 0 gives "00", 7 gives "07", and 12 or any value of
     * 100 and above is returned unchanged.
     */
    private String twoDigitString(int number) {

        if (number == 0) {
            return "00";
        }

        if (number / 10 == 0) {
            return "0" + number;
        }

        return String.valueOf(number);
    }

    /**
     * getITelephony is a hidden TelephonyManager method reached by reflection. Any failure is
     * printed and false is returned, as the call keeps ringing.
     */
    public boolean blockCall(Context context){
        // The context parameter hides the field of the same name, so the service comes from
        // whatever context the caller passes in.
        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        try {
            // getDeclaredMethod only finds methods declared on that exact runtime class; if it is
            // missing, or the cast or invocation fails, the Throwable catch prints it and returns
            // false.
            Class clazz=Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephonyService = (ITelephony) method.invoke(telephonyManager);

            // The value from endCall decides whether the end button closes this screen.
            return telephonyService.endCall();

        } catch(Throwable e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Answers through the same reflected ITelephony lookup as blockCall; failures are only
     * printed, and the caller gets no result to check.
     */
    public void answer(Context context){

        TelephonyManager telephonyManager=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
        try {
            Class clazz=Class.forName(telephonyManager.getClass().getName());
            Method method = clazz.getDeclaredMethod("getITelephony");
            method.setAccessible(true);
            telephonyService = (ITelephony) method.invoke(telephonyManager);

            telephonyService.answerRingingCall();

        } catch(Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Makes the device appear to have a headset plugged in, sends a hook press down and up, then
     * unplugs it again; that order means the hook press arrives while a headset is reported
     * present.
     */
    public void answerRingingCallWithIntent() {

        try {

            Intent headSetPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);

            // FLAG_RECEIVER_REGISTERED_ONLY limits the plug broadcasts to receivers registered at
            // runtime, not those declared in a manifest.
            headSetPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetPluggedIntent.putExtra("state", 1);

            headSetPluggedIntent.putExtra("microphone", 1);

            headSetPluggedIntent.putExtra("name", "Headset");

            sendOrderedBroadcast(headSetPluggedIntent, "android.permission.CALL_PRIVILEGED");

            Intent mediaButtonDownIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

            KeyEvent mediaButtonDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
            mediaButtonDownIntent.putExtra(Intent.EXTRA_KEY_EVENT, mediaButtonDown);

            sendOrderedBroadcast(mediaButtonDownIntent, "android.permission.CALL_PRIVILEGED");

            Intent mediaButtonUpIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);

            KeyEvent mediaButtonUp = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
            mediaButtonUpIntent.putExtra(Intent.EXTRA_KEY_EVENT, mediaButtonUp);

            sendOrderedBroadcast(mediaButtonUpIntent, "android.permission.CALL_PRIVILEGED");

            Intent headSetUnPluggedIntent = new Intent(Intent.ACTION_HEADSET_PLUG);

            headSetUnPluggedIntent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
            headSetUnPluggedIntent.putExtra("state", 0);

            headSetUnPluggedIntent.putExtra("microphone", 1);

            headSetUnPluggedIntent.putExtra("name", "Headset");

            sendOrderedBroadcast(headSetUnPluggedIntent, "android.permission.CALL_PRIVILEGED");

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
    /**
     * Looks the number up through PhoneLookup's filter URI with the number URL-encoded; when
     * several contacts match, the loop keeps the _ID of the last row.
     */
    public String fetchContactIdFromPhoneNumber(String incomming_number) {
        Uri URI = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(incomming_number));
        Cursor cursornew = getContentResolver().
                query(URI,new String[]{ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts._ID}, null, null, null);
        if(cursornew.moveToFirst()){
            do {
                contactId=cursornew.getString(cursornew.getColumnIndex(ContactsContract.Contacts._ID));
            } while (cursornew.moveToNext());

        }
        cursornew.close();
        return contactId;
    }


    /**
     * Runs on every resume, so button images chosen through rowposition in Util.accept and
     * Util.decline show up after the preference changes.
     */
    @Override
    protected void onResume() {
        anserCall.setImageResource(Util.accept[Prefs.getInstanse().rowposition]);
        endCall.setImageResource(Util.decline[Prefs.getInstanse().rowposition]);
        super.onResume();
    }
}
