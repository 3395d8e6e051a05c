package com.belnerio.dailyfunny;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the phone's SMS inbox, contacts and media stores: one table each in an in-memory
 * SQLite database, with the columns the app reads.
 */
public class PhoneStores extends ContentProvider {
	private static final List<Cursor> cursors = new ArrayList<Cursor>();
	private SQLiteDatabase db;

	static PhoneStores register(String authority) {
		cursors.clear();
		return Robolectric.setupContentProvider(PhoneStores.class, authority);
	}

	/** Whether the app closed every cursor these stores handed it. */
	static boolean allClosed() {
		return cursors.stream().allMatch(Cursor::isClosed);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, thread_id INTEGER, address TEXT, body TEXT, date INTEGER)");
		db.execSQL("CREATE TABLE com_android_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER, display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT)");
		db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT, _display_name TEXT, mime_type TEXT, bucket_display_name TEXT)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getAuthority().replace('.', '_');
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// No photos; and no media without the external volume, as on a phone.
		if ("photo".equals(uri.getLastPathSegment()) || ("media".equals(uri.getAuthority()) && !Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))) {
			return null;
		}
		// A phone lookup has its own column names, and its _id is the contact's.
		if (uri.getPathSegments().contains("phone_lookup")) {
			projection = new String[] { "contact_id AS _id", "display_name", "data1 AS number", "data2 AS type", "data3 AS label" };
			selection = "data1 = ?";
			args = new String[] { uri.getLastPathSegment() };
		}
		Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sortOrder);
		cursors.add(cursor);
		return cursor;
	}

	/** Media rows get their bucket from the folder of their file, as MediaStore does. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (values.containsKey("_data")) {
			values.put("bucket_display_name", new File(values.getAsString("_data")).getParentFile().getName());
		}
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return db.delete(table(uri), "_id = ?", new String[] { uri.getLastPathSegment() });
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		Cursor cursor = db.query(table(uri), new String[] { "_data" }, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, null);
		String path = cursor.moveToFirst() ? cursor.getString(0) : "";
		cursor.close();
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return db.update(table(uri), values, selection, args);
	}
}
