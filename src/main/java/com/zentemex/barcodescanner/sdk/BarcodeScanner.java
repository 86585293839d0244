/*
 * Shared constants for talking to a barcode scanner service: intent actions, a broadcast
 * permission name, extra keys and status codes 0 to 3. One static helper sends a direct-input
 * switch to the service. BarcodeScannerConnection uses the service action and cache category
 * declared here to start and bind the service.
 */
package com.zentemex.barcodescanner.sdk;

import android.content.Context;
import android.content.Intent;

public class BarcodeScanner {
	
	
	public static final int KEYCODE_SCAN = 220;
	
	public static final int VERSION = 3;
	
	public static final int STATUS_UNPREPARED = 0;
	public static final int STATUS_PREPARED = 1;
	public static final int STATUS_SCANNING_SINGLE = 2;
	public static final int STATUS_SCANNING_MULTI = 3;
	
	
	// General interface properties
	
	public static final String DECODE_RESULTS_ACTION = "com.zentemex.barcodescanner.DECODE_RESULTS";
	
	/**
	 * Name of the permission string published with the decode-results action, kept beside it so
	 * clients use the same value.
	 */
	public static final String DECODE_RESULTS_PERMISSION = "com.zentemex.barcodescanner.RECEIVE_DECODE_RESULTS";
	
	public static final String KEY_BARCODE_BITMAP = "bitmap";
	
	
	// Service control
	
	private static final String ACTION_BASE = "com.zentemex.barcodescanner";
	
	/**
	 * Used by BarcodeScannerConnection as the intent action both for binding and for starting the
	 * service.
	 */
	public static final String BARCODESCANNER_ACTION = ACTION_BASE + ".BARCODESCANNER_SERVICE";
	
	/**
	 * Added as a category to the start intent in startCachedBarcodeScannerService, so that start
	 * differs from a plain bind by this category alone.
	 */
	public static final String BARCODESCANNER_CACHE_STATE_CATEGORY = ACTION_BASE + ".CACHE_STATE_CATEGORY";
	
	
	
	
	// Direct Input
	public static final String DIRECT_INPUT = ACTION_BASE + ".DIRECT_INPUT";
	
	public static final String KEY_SET_DIRECTINPUT_ENABLED = "direct_input_enable";
	public static final String KEY_SET_DIRECTINPUT_SCAN_MULTIPLE = "direct_input_scan_multiple";
	public static final String KEY_SET_DIRECTINPUT_BEEP_ON_SCAN = "direct_input_beep";
	public static final String KEY_SET_DIRECTINPUT_VIBRATE_ON_SCAN = "direct_input_vibrate";
	public static final String KEY_SET_DIRECTINPUT_SCREEN_ON_WARM_SCANNER = "direct_input_warm_screen_on";
	public static final String KEY_SET_DIRECTINPUT_CENTERBTN_AS_SCANTRIG = "direct_input_center_scantrig";
	
	
	// Direct methods
	
	public static void directInputForceStatus (Context ctx, boolean activate) {
		
		// Only the enable flag is put on this intent; the scan-multiple, beep, vibrate and tag
		// keys are not set by this helper, so the service receives just direct_input_enable.
		Intent directInputIntent = new Intent(DIRECT_INPUT);
		directInputIntent.putExtra(KEY_SET_DIRECTINPUT_ENABLED, activate);
		ctx.startService(directInputIntent);
		
	}
	
	
	/**
	 * Extra keys for prefix, suffix and trailing enter on scanned tags; no method here sets them.
	 */
	public static final String KEY_SET_DIRECTINPUT_TAG_PREFIX = "direct_input_tag_prefix";
	public static final String KEY_SET_DIRECTINPUT_TAG_SUFFIX = "direct_input_tag_suffix";
	public static final String KEY_SET_DIRECTINPUT_APPEND_ENTER_TO_TAGS = "direct_input_enter_after_tag";
	

}
