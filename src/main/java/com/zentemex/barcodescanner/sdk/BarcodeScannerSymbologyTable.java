/*
 * Static helpers over the symbologies table of a content provider at CONTENT_URI. Reading returns
 * every column sorted by label. Each write builds a ContentValues with the new values plus changed
 * set to 1, updates the rows whose hw_label matches (or all rows), then notifies observers of the
 * URI so watching cursors reload.
 */
package com.zentemex.barcodescanner.sdk;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

public class BarcodeScannerSymbologyTable implements BaseColumns {

	public static final String AUTHORITY = "com.zentemex.barcodescanner.db";
	public static final String SCHEMA = "content://";
	public static final String TABLE_NAME = "symbologies";
	public static final Uri CONTENT_URI = Uri.parse(SCHEMA + AUTHORITY + "/" + TABLE_NAME);
	private static final String TAG = "BarcodeScannerSymbologyTable";

	public final static String KEY_LABEL = "label";
	public final static String KEY_HW_LABEL = "hw_label";
	public final static String KEY_ENABLED = "enabled";
	public final static String KEY_CHANGED = "changed";
	public final static String KEY_MIN_LENGTH = "min_length";
	public final static String KEY_MAX_LENGTH = "max_length";
	public final static String KEY_FLAGS = "flags";

	/**
	 * Projection passed to every query; cursor column indexes follow this order, with _ID first.
	 */
	private static String[] ALL_COLUMNS = { _ID, KEY_LABEL, KEY_HW_LABEL, KEY_ENABLED,
			KEY_CHANGED, KEY_MIN_LENGTH, KEY_MAX_LENGTH, KEY_FLAGS };

	private static final String DEFAULT_SORT_ORDER = "label ASC";

	public static Cursor getAllSymbols(ContentResolver cr) {
		Cursor currentData = cr.query(CONTENT_URI, ALL_COLUMNS, null, null, DEFAULT_SORT_ORDER);
		// A null cursor is only logged and still returned, so callers must test for null.
		if (null == currentData) {
			Log.e(TAG, "Query returned null cursor!");
		}
		return currentData;
	}

	public static void setSymbolEnabled(ContentResolver cr, String hw_label, boolean enabled) {
		ContentValues val = new ContentValues();
		// Booleans are stored as integers, 1 for enabled and 0 for disabled.
		val.put(KEY_ENABLED, enabled ? 1 : 0);
		val.put(KEY_CHANGED, 1);
		// hw_label is bound as a selection argument; when no row has that value the update changes
		// nothing.
		cr.update(CONTENT_URI, val, KEY_HW_LABEL + " = ?", new String[] { hw_label });
		// Observers of CONTENT_URI are notified after the update so they see the changed rows.
		cr.notifyChange(CONTENT_URI, null);
	}

	public static void disableAllSymbols(ContentResolver cr) {
		ContentValues val = new ContentValues();
		val.put(KEY_ENABLED, 0);
		val.put(KEY_CHANGED, 1);
		// A null selection updates every row, so every symbology is disabled and marked changed.
		cr.update(CONTENT_URI, val, null, null);
		cr.notifyChange(CONTENT_URI, null);
	}

	public static void setSymbolMinMaxLength(ContentResolver cr, String hw_label, int min_length, int max_length) {
		ContentValues val = new ContentValues();
		// Both lengths are written as given in one update.
		val.put(KEY_MIN_LENGTH, min_length);
		val.put(KEY_MAX_LENGTH, max_length);
		val.put(KEY_CHANGED, 1);
		cr.update(CONTENT_URI, val, KEY_HW_LABEL + " = ?", new String[] { hw_label });
		cr.notifyChange(CONTENT_URI, null);
	}

	public static void setSymbolFlags(ContentResolver cr, String hw_label, int flags) {
		ContentValues val = new ContentValues();
		// hw_label is also written, but rows are selected by that same value, so it is rewritten
		// unchanged.
		val.put(KEY_HW_LABEL, hw_label);
		val.put(KEY_FLAGS, flags);
		val.put(KEY_CHANGED, 1);
		cr.update(CONTENT_URI, val, KEY_HW_LABEL + " = ?", new String[] { hw_label });
		cr.notifyChange(CONTENT_URI, null);
	}

}
