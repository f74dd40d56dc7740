package fullscreen.callerid.hdcaller.details;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Singleton helper. Every public operation opens the database, does its work and closes it again,
 * so no connection is held between calls.
 */
public class DBManager {

	private static final String DB_NAME = "hdcaller_db";
	private static final String CREATE_TABLE_FILES = "create table if not exists fileDetails( "
			+ "id integer primary key autoincrement, contact text , name text , photoId text )";
	private static final String TABLE_NAME_FILE_DETAILS = "fileDetails";
	private static final String COLUMN_CONTACT = "contact";
	private static final String COLUMN_PHOTO_ID = "photoId";
	private static final String COLUMN_NAME = "name";
	private static final String COLUMN_ID = "id";
	private static DBManager _instance;
	private Context _ctx;
	private SQLiteDatabase _db;

	private DBManager(Context context) {
		this._ctx = context;
	}

	/**
	 * Only the first caller's context is kept. Contexts passed on later calls are ignored.
	 */
	public static DBManager getInstance(Context context) {
		if (_instance == null) {
			_instance = new DBManager(context);
		}
		return _instance;
	}

	public void init() {
		openDB(_ctx);
		createTable();
		closeDB();

	}

	public void deleteTableFileDetails() {
		openDB(_ctx);
		// Drops the whole table. Only init() creates it again.
		_db.execSQL("drop table " + TABLE_NAME_FILE_DETAILS + "");
		closeDB();
	}

	/** open Database **/
	private void openDB(Context ctx) {
		try {
			this._db = ctx.openOrCreateDatabase(DB_NAME,
					Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** close Database **/
	private void closeDB() {
		if (_db != null) {
			this._db.close();
		}
	}

	/** Create the contact details table if it does not exist **/
	private void createTable() {
		this._db.execSQL(CREATE_TABLE_FILES);
	}

	/** Add an entry for a contact **/
	public long addFile(PhoneContactNumbers file) {
		ContentValues values = new ContentValues();
		// The id comes from the caller, so insertOrThrow throws when a row with that primary key
		// already exists.
		values.put(COLUMN_ID, file.id);
		values.put(COLUMN_NAME, file.name);
		values.put(COLUMN_CONTACT, file.contact);
		values.put(COLUMN_PHOTO_ID, file.photoId);

		openDB(_ctx); // Open database
		try {
			return this._db.insertOrThrow(TABLE_NAME_FILE_DETAILS, null, values); // Return created record
		} finally {
			closeDB(); // Close database
		}
	}

	/** return list of files **/
	public ArrayList<PhoneContactNumbers> getfiles() {
		try {
			openDB(_ctx);
			Cursor c = _db.query(TABLE_NAME_FILE_DETAILS, null, null, null,
					null, null, null);
			return fetchFiles(c);
		} catch (Exception e) {
			// Any failure returns null instead of an empty list.
			return null;
		} finally {
			closeDB();
		}

	}

	/** Read the fields of each stored contact **/
	private ArrayList<PhoneContactNumbers> fetchFiles(Cursor _cr) {
		ArrayList<PhoneContactNumbers> ret = new ArrayList<PhoneContactNumbers>();
		if (_cr != null) {
			_cr.moveToFirst();
			while (!_cr.isAfterLast()) {
				PhoneContactNumbers detail = new PhoneContactNumbers();
				// Columns are read by position: 0 id, 1 contact, 2 name, 3 photoId. This matches
				// the create statement because the query uses a null projection. Reordering the
				// table's columns breaks this mapping.
				detail.id = _cr.getString(0);
				detail.name = _cr.getString(2);
				detail.contact = _cr.getString(1);
				detail.photoId = _cr.getString(3);
				ret.add(detail);
				_cr.moveToNext();
			}
			_cr.close();
		}
		// An empty table gives an empty list, because isAfterLast is already true after
		// moveToFirst on an empty cursor.
		return ret;
	}

	/**
	 * delete a row from the contact details table
	 * 
	 * @param id
	 */
	public void deleteFile(String id) {
		openDB(_ctx);
		String sql = "delete from " + TABLE_NAME_FILE_DETAILS + " where " + COLUMN_ID + "=?";
		this._db.execSQL(sql, new Object[] { id });
		closeDB();
	}

	public void updateFile(PhoneContactNumbers model) {
		openDB(_ctx);
		String sql = "update " + TABLE_NAME_FILE_DETAILS + " set " + COLUMN_PHOTO_ID + "=?, " + COLUMN_NAME + "=?  where "
				+ COLUMN_ID + "= ?";
		// Only photoId and name change. The contact column keeps its value.
		this._db.execSQL(sql, new Object[] { model.photoId, model.name, model.id });
		closeDB();
	}
}
