/*
 * Settings screen for the full-screen caller display. It loads the shared Prefs singleton and
 * mirrors its values into check boxes, a text-size seek bar, a font spinner, a color grid dialog
 * and a button-style list dialog, and every listener writes its change straight back with
 * savePref. The chosen font becomes a Typeface applied to the labels, and the chosen color becomes
 * their text color. rowposition picks the accept, decline and end images from three parallel Util
 * arrays, and onResume reapplies those images and the color from Prefs. A banner ad follows the
 * activity lifecycle, and an interstitial is shown after some changes when one has loaded, then
 * reloaded when it closes.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import fullscreen.callerid.hdcaller.details.adapter.ColorAdapter;
import fullscreen.callerid.hdcaller.details.adapter.ListAdapter;
import fullscreen.callerid.hdcaller.details.adapter.SpinnerAdapter;
import fullscreen.callerid.hdcaller.details.prefs.Prefs;

public class FullScreenCaller__Setting extends AppCompatActivity {

	Context context;

	SharedPreferences sharedPreferences;

	public static final String TAG = "";

	Button font, type,size;

	Spinner spin;

	ImageView acc, dec, end, btncolor;

	TextView textHello, fontsize, textcolor, titleView, fontstext, fonts,txt,txt1,txt2,txt3;

	CheckBox incomingCall, outgoingCall, incomingSms,callLog;

	LinearLayout fontLay;

	/**
	 * Built from the saved font position, rebuilt on every spinner callback, and reused for the
	 * title of the button-style dialog.
	 */
	Typeface face;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen__setting);

		ActionBar mActionBar = getSupportActionBar();
		mActionBar.setDisplayHomeAsUpEnabled(true);

		textcolor = (TextView) findViewById(R.id.textcolor);

		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);

		// The banner is set visible only once onAdLoaded fires.
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				mAdView.setVisibility(View.VISIBLE);
				super.onAdLoaded();
			}
		});

		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);

		// Create the interstitial
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(Util.fullScreenTestID);

		// Reloading on close keeps an ad ready, because each isLoaded check below shows an
		// interstitial only once it has loaded, and a loaded interstitial is shown once.
		mInterstitialAd.setAdListener(new AdListener() {
			@SuppressLint("NewApi")
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});

		// Begin loading your interstitial.
		requestNewInterstitial();

		// This view replaces the default title, whose display is turned off above, and its font
		// comes from the saved fontpos.
		LayoutInflater inflator = LayoutInflater.from(this);
		View v = inflator.inflate(R.layout.customtitle, null);
		titleView = (TextView) v.findViewById(R.id.title);
		titleView.setText(getTitle());
		titleView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]));

		mActionBar.setCustomView(v);

		// fontSelections is static and outlives this activity. It must be reset before the spinner
		// listener is attached so the next first callback is skipped again.
		fontSelections = 0;

		fontstext = (TextView) findViewById(R.id.fontstext);
		fonts = (TextView) findViewById(R.id.fonts);
		spin = (Spinner) findViewById(R.id.spinner);
		acc = (ImageView) findViewById(R.id.settingAccept);
		dec = (ImageView) findViewById(R.id.settingDecline);
		end = (ImageView) findViewById(R.id.settingEnd);

		context = this;
		// Everything below that reads the singleton does so after this reload from storage.
		Prefs.getInstanse().loadPref(getApplicationContext());
		

		incomingCall = (CheckBox) findViewById(R.id.chk_incomimg);
		outgoingCall= (CheckBox) findViewById(R.id.chk_outgoingcall);
		incomingSms = (CheckBox) findViewById(R.id.chk_incomingsms);
		
		face = Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);
		
		fontLay = (LinearLayout) findViewById(R.id.fontLay);
		btncolor = (ImageView) findViewById(R.id.color);
	
		fontsize = (TextView) findViewById(R.id.fontsize);


		btncolor.setBackgroundColor(Prefs.getInstanse().custemcolor);

		

		// The saved states are restored before any listener is attached, so restoring them neither
		// saves again nor shows an ad.
		if (Prefs.getInstanse().isIncoming) {
			incomingCall.setChecked(true);
		}
		
		if (Prefs.getInstanse().isOutgoing) {
			outgoingCall.setChecked(true);
		}
		if (Prefs.getInstanse().isSms) {
			incomingSms.setChecked(true);
		}
		
		// This screen has no call-log box, so callLog is never looked up and stays null.
		if (Prefs.getInstanse().iscalllog && callLog != null) {
			callLog.setChecked(true);
		}
		incomingCall.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					Prefs.getInstanse().isIncoming = true;
					Prefs.getInstanse().savePref(getApplicationContext());
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				} else {
					Prefs.getInstanse().isIncoming = false;
					Prefs.getInstanse().savePref(getApplicationContext());
				}
			}
		});
		
		outgoingCall.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					Prefs.getInstanse().isOutgoing = true;
					Prefs.getInstanse().savePref(getApplicationContext());
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
				} else {
					Prefs.getInstanse().isOutgoing = false;
					Prefs.getInstanse().savePref(getApplicationContext());
				}
			}
		});
		
		incomingSms.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {

					Prefs.getInstanse().isSms = true;
					Prefs.getInstanse().savePref(getApplicationContext());

				} else {

					Prefs.getInstanse().isSms = false;
					Prefs.getInstanse().savePref(getApplicationContext());
					if (mInterstitialAd.isLoaded()) {
						mInterstitialAd.show();
					}
					
				}
			}
		});
		
		textHello = (TextView) findViewById(R.id.texthello);
		// font_size is passed straight to setTextSize, which reads it as sp.
		textHello.setTextSize(Prefs.getInstanse().font_size);
		SeekBar seek = (SeekBar) findViewById(R.id.seekBar1);
		// The seek bar stores the size minus 10, so a saved size of 24 sets progress 14. The
		// listener is attached only afterwards, so this call does not save.
		seek.setProgress(Prefs.getInstanse().font_size - 10);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// This saves on every progress step while dragging: progress 0 gives size 10, and
				// progress 14 gives size 24.
				Prefs.getInstanse().font_size = progress + 10;
				Prefs.getInstanse().savePref(getApplicationContext());
				textHello.setTextSize(progress + 10);
			}
		});

		// The adapter is built from Util.fontFiles, so a spinner position is also a valid index
		// into that array.
		SpinnerAdapter spinAdapter = new SpinnerAdapter(this, Util.fontFiles);
		spin.setAdapter(spinAdapter);
		// The selection is set before the listener exists, but Android still delivers one
		// onItemSelected after layout, and the counter swallows that call.
		spin.setSelection(Prefs.getInstanse().fontpos);
		spin.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

				fontSelections++;

				// The first call comes from the initial selection and is not saved
				if (fontSelections == 1) {

				} else {
					// Reselecting the font that is already saved skips the write.
					if (Prefs.getInstanse().fontpos != position) {

						Prefs.getInstanse().fontpos = position;
						Prefs.getInstanse().savePref(getApplicationContext());
					}
				}

				// This reads fontpos from Prefs rather than position. On the swallowed first call
				// it therefore applies the saved font, and afterwards it applies the newly saved
				// one.
				face = Typeface.createFromAsset(getAssets(), "fonts/" + Util.fontFiles[Prefs.getInstanse().fontpos]);

				fontsize.setTypeface(face);
				textcolor.setTypeface(face);
				incomingCall.setTypeface(face);
				outgoingCall.setTypeface(face);
				incomingSms.setTypeface(face);
				fonts.setTypeface(face);

				fontstext.setTypeface(face);
				titleView.setTypeface(face);
				textHello.setTypeface(face);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * The label order is R, B, G, so the color 0xFF102030 shows "R: 16 B: 48 G: 32".
	 */
	private void showToast(int color) {
		Toast.makeText(this,
				"R: " + Color.red(color) + " B: " + Color.blue(color) + " G: " + Color.green(color), Toast.LENGTH_SHORT)
				.show();
	}
	
	public void fontstyle(View v){
		
	}

	/**
	 * The public View parameter lets the layout call this as a click handler; it opens the color
	 * grid dialog.
	 */
	public void color(View v) {
		performColor();
	}

	/**
	 * The banner is paused, resumed and destroyed together with the activity, and the interstitial
	 * object is reused for every load.
	 */
	AdView mAdView;
	InterstitialAd mInterstitialAd;

	/**
	 * Each call starts a fresh load into the same InterstitialAd. It runs once in onCreate and
	 * again after every close.
	 */
	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID").build();

		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onPause() {
		mAdView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mAdView.destroy();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// These are reapplied on every resume, so the button images and label colors reflect Prefs
		// even when they changed while this screen was in the background.
		acc.setImageResource(Util.accept[Prefs.getInstanse().rowposition]);
		dec.setImageResource(Util.decline[Prefs.getInstanse().rowposition]);
		end.setImageResource(Util.endcall[Prefs.getInstanse().rowposition]);

		super.onResume();
		mAdView.resume();
		
		fontsize.setTextColor(Prefs.getInstanse().custemcolor);
		textcolor.setTextColor(Prefs.getInstanse().custemcolor);
		incomingCall.setTextColor(Prefs.getInstanse().custemcolor);
		outgoingCall.setTextColor(Prefs.getInstanse().custemcolor);
		incomingSms.setTextColor(Prefs.getInstanse().custemcolor);
		fonts.setTextColor(Prefs.getInstanse().custemcolor);
		fontstext.setTextColor(Prefs.getInstanse().custemcolor);
		titleView.setTextColor(Prefs.getInstanse().custemcolor);
		textHello.setTextColor(Prefs.getInstanse().custemcolor);
	}

	/**
	 * Assigned in openDlg and dismissed in setRowPosition.
	 */
	AlertDialog buttonStyleDialog;

	/**
	 * Like color, this takes a View so the layout can call it as a click handler.
	 */
	public void setButtonStyle(View v) {
		openDlg();
	}

	public void openDlg() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater factory = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		final View view = factory.inflate(R.layout.dialog, null);

		builder.setView(view);

		TextView textView = new TextView(this);
		textView.setText("Set Button Style");
		textView.setBackgroundColor(Color.WHITE);
		textView.setPadding(10, 15, 15, 10);
		textView.setGravity(Gravity.CENTER);
		textView.setTextColor(Prefs.getInstanse().custemcolor);
		textView.setTextSize(20);
		textView.setTypeface(face);
		builder.setCustomTitle(textView);

		ListView lv = (ListView) view.findViewById(R.id.listView);
		// The list is built from Util.accept, so it shows one row per accept image.
		lv.setAdapter(new ListAdapter(this, Util.accept));

		buttonStyleDialog = builder.show();
	}

	/**
	 * buttonStyleDialog is only assigned in openDlg, so this must run after the button style
	 * dialog has been shown.
	 */
	public void setRowPosition(int rowposition) {

		Prefs.getInstanse().rowposition = rowposition;
		Prefs.getInstanse().savePref(getApplicationContext());

		// The same index goes into accept, decline and endcall, so decline and endcall need at
		// least as many entries as the accept list offers rows.
		acc.setImageResource(Util.accept[Prefs.getInstanse().rowposition]);
		dec.setImageResource(Util.decline[Prefs.getInstanse().rowposition]);
		end.setImageResource(Util.endcall[Prefs.getInstanse().rowposition]);

		buttonStyleDialog.dismiss();

		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}

	}

	private void performColor() {

		// A full-screen themed dialog with a transparent window background, so only the inflated
		// content is drawn.
		final Dialog d = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		d.requestWindowFeature(Window.FEATURE_NO_TITLE);
		d.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		d.setContentView(R.layout.emogi_dlg);
		android.view.WindowManager.LayoutParams wmlp = d.getWindow().getAttributes();
		// These move the window 50 pixels from its default placement on both axes.
		wmlp.y = -50;
		wmlp.x = -50;
		d.getWindow().setAttributes(wmlp);

		final GridView grid = (GridView) d.findViewById(R.id.grid);
		final ColorAdapter madapter = new ColorAdapter(this, Util.colors);
		ImageView hide = (ImageView) d.findViewById(R.id.hide);
		grid.setAdapter(madapter);
		// Util.selectedColor is static, so the last pick is kept across openings within the
		// process but is not written to Prefs.
		grid.setSelection(Util.selectedColor);

		grid.setOnItemClickListener(new OnItemClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Color.parseColor throws IllegalArgumentException for a string it cannot parse,
				// so each entry of Util.colors must be a form it accepts.
				btncolor.setBackgroundColor(Color.parseColor(Util.colors[pos]));

				// The color is saved as a packed int, and the same value then recolors every
				// label, matching what onResume applies.
				Prefs.getInstanse().custemcolor = Color.parseColor(Util.colors[pos]);
				Prefs.getInstanse().savePref(getApplicationContext());

				fontsize.setTextColor(Prefs.getInstanse().custemcolor);
				textcolor.setTextColor(Prefs.getInstanse().custemcolor);
				incomingCall.setTextColor(Prefs.getInstanse().custemcolor);
				outgoingCall.setTextColor(Prefs.getInstanse().custemcolor);
				incomingSms.setTextColor(Prefs.getInstanse().custemcolor);
				fonts.setTextColor(Prefs.getInstanse().custemcolor);
				fontstext.setTextColor(Prefs.getInstanse().custemcolor);
				titleView.setTextColor(Prefs.getInstanse().custemcolor);
				textHello.setTextColor(Prefs.getInstanse().custemcolor);

				// The position is recorded before the adapter refresh so the grid can reflect the
				// new pick before the dialog closes.
				Util.selectedColor = pos;
				madapter.notifyDataSetChanged();
				d.dismiss();
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
				}
			}
		});

		hide.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Closing with this button leaves the color and Prefs unchanged.
				d.dismiss();
			}
		});

		d.show();

	}

	public static int fontSelections;

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow enabled in onCreate arrives here as android.R.id.home, which closes the
		// screen; any other item goes to the default handling.
		int id = item.getItemId();

		if (id == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}

}
