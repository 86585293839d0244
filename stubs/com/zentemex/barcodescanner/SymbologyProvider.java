/*
 * Stand-in for the device scanner's symbology content provider (authority
 * com.zentemex.barcodescanner.db): the table symbologies with the columns of
 * BarcodeScannerSymbologyTable, in an SQLite database kept in memory.
 */
package com.zentemex.barcodescanner;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.zentemex.barcodescanner.sdk.BarcodeScannerSymbologyTable;

public class SymbologyProvider extends ContentProvider {

	private static final String TABLE = BarcodeScannerSymbologyTable.TABLE_NAME;

	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " ("
						+ BarcodeScannerSymbologyTable._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
						+ BarcodeScannerSymbologyTable.KEY_LABEL + " TEXT, "
						+ BarcodeScannerSymbologyTable.KEY_HW_LABEL + " TEXT UNIQUE, "
						+ BarcodeScannerSymbologyTable.KEY_ENABLED + " INTEGER DEFAULT 0, "
						+ BarcodeScannerSymbologyTable.KEY_CHANGED + " INTEGER DEFAULT 0, "
						+ BarcodeScannerSymbologyTable.KEY_MIN_LENGTH + " INTEGER DEFAULT 0, "
						+ BarcodeScannerSymbologyTable.KEY_MAX_LENGTH + " INTEGER DEFAULT 0, "
						+ BarcodeScannerSymbologyTable.KEY_FLAGS + " INTEGER DEFAULT 0)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return ContentUris.withAppendedId(uri, helper.getWritableDatabase().insert(TABLE, null, values));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return helper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

}
