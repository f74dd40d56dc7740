/*
 * Shows one contact's caller image full screen in a zoomable TouchImageView. It first loads the
 * preset background chosen by imageposition. It then takes the contact selected in
 * FullScreenCaller_ContactActivity.listedContacts. For each stored row whose contact field equals
 * that name, it shows the saved photo file if the file exists.
 */
package fullscreen.callerid.hdcaller.details;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import fullscreen.callerid.hdcaller.details.prefs.Prefs;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class FullScreenCaller_FullImage extends AppCompatActivity {

	private TouchImageView image;
	private DecimalFormat df;
	String mainName;
	ArrayList<PhoneContactNumbers> nameDb;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getSupportActionBar().hide();
		setContentView(R.layout.fullscreen__image);
		nameDb = DBManager.getInstance(getApplicationContext()).getfiles();
		df = new DecimalFormat("#.##");
		image = (TouchImageView) findViewById(R.id.img);
		Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), Util.mThumbIds[Prefs.getInstanse().imageposition]);
		image.setImageBitmap(largeIcon);
		// The "posi" extra indexes listedContacts. When the extra is missing, the index is -1 and
		// get() throws.
		mainName = FullScreenCaller_ContactActivity.listedContacts.get(getIntent().getIntExtra("posi", -1)).name;
		// The selected name is compared with each row's contact column. When several rows match
		// and their files exist, the last one decoded is the one shown.
		for (int i1 = 0; i1 < nameDb.size(); i1++) {
			String contact = nameDb.get(i1).contact;
			if (mainName.equals(contact)) {
				File img = new File(nameDb.get(i1).photoId);
				if (img.exists()) {
					Bitmap mybitmap = BitmapFactory.decodeFile(img.getAbsolutePath());
					image.setImageBitmap(mybitmap);
				}
			}
		}
		// The move listener only reads the scroll, zoom and zoomed-rect state and discards the
		// results.
		image.setOnTouchImageViewListener(new TouchImageView.OnTouchImageViewListener() {

			@Override
			public void onMove() {
				image.getScrollPosition();
				image.getZoomedRect();
				image.getCurrentZoom();
				image.isZoomed();
			}

		});

	}
}
