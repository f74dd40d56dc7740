/*
 * Lists the device's contacts by display name and lets the user attach a call photo to one of
 * them. onCreate stores the queried contacts in the static listedContacts and shows their names in
 * the same order, so a list position is also an index into that list. A tap passes that position
 * to FullScreenCaller_FullImage as "posi". A long tap saves the position in pickFor and opens an
 * image picker. onActivityResult then copies the image into the app's files and records its path
 * in DBManager. listedContacts must not be rebuilt between the long tap and the result.
 */
package fullscreen.callerid.hdcaller.details;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * Lists the phone's contacts. A tap shows the contact's call photo full screen; a long tap picks an
 * image that the call screens then show for that contact.
 */
public class FullScreenCaller_ContactActivity extends AppCompatActivity {

	// the listed contacts; FullScreenCaller_FullImage reads its "posi" entry
	public static ArrayList<PhoneContactNumbers> listedContacts = new ArrayList<PhoneContactNumbers>();
	/**
	 * Request code of the picker, checked in onActivityResult.
	 */
	static final int PICK_PHOTO = 1;
	/**
	 * Position in listedContacts of the contact the pending pick is for.
	 */
	int pickFor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen__contact);
		// Replaces the static list on each creation, so positions sent to FullImage refer to this
		// query.
		listedContacts = readContacts();
		ArrayList<String> names = new ArrayList<String>();
		for (PhoneContactNumbers contact : listedContacts) {
			names.add(contact.name);
		}
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only the position travels; the full image screen reads the contact from
				// listedContacts.
				startActivity(new Intent(FullScreenCaller_ContactActivity.this, FullScreenCaller_FullImage.class).putExtra("posi", position));
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				pickFor = position;
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the full image screen.
				return true;
			}
		});
	}

	/**
	 * A null cursor yields an empty list. contact is also set to the name because DBManager rows
	 * match on that field.
	 */
	private ArrayList<PhoneContactNumbers> readContacts() {
		ArrayList<PhoneContactNumbers> contacts = new ArrayList<PhoneContactNumbers>();
		Cursor cursor = getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null,
				ContactsContract.Contacts.DISPLAY_NAME);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				PhoneContactNumbers contact = new PhoneContactNumbers();
				// Column indexes follow the projection: 0 is _ID, 1 is DISPLAY_NAME.
				contact.id = cursor.getString(0);
				contact.name = cursor.getString(1);
				contact.contact = contact.name;
				contacts.add(contact);
			}
			cursor.close();
		}
		return contacts;
	}

	/** Copies the picked image to a file of the app's and stores it as the contact's call photo. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other request codes, a cancelled picker and a result without a URI.
		if (requestCode != PICK_PHOTO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		PhoneContactNumbers chosen = listedContacts.get(pickFor);
		// Named by contact id, so a second pick for contact id 7 overwrites files/photo_7.
		File photo = new File(getFilesDir(), "photo_" + chosen.id);
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			OutputStream out = new FileOutputStream(photo);
			byte[] buffer = new byte[8192];
			// Copies in 8 KB chunks until read reports the end of the stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
			// On any copy failure the table is left unchanged.
			return;
		}
		DBManager db = DBManager.getInstance(getApplicationContext());
		// Matches an existing row by display name, not by id. ContactsTest checks that picking
		// twice for Alice leaves one row.
		for (PhoneContactNumbers row : db.getfiles()) {
			if (chosen.name.equals(row.contact)) {
				row.name = chosen.name;
				row.photoId = photo.getAbsolutePath();
				db.updateFile(row);
				Toast.makeText(this, "Photo set for " + chosen.name, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// No row matched, so a row keyed by the contact id is added. addFile throws SQLException
		// if that id is already stored.
		PhoneContactNumbers row = new PhoneContactNumbers();
		row.id = chosen.id;
		row.name = chosen.name;
		row.contact = chosen.name;
		row.photoId = photo.getAbsolutePath();
		db.addFile(row);
		Toast.makeText(this, "Photo set for " + chosen.name, Toast.LENGTH_SHORT).show();
	}
}
