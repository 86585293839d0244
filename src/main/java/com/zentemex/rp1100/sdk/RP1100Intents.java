/*
 * Intent action strings and one extra key for device functions: mastering-file refresh, GPS on/off
 * and touch calibration.
 */
package com.zentemex.rp1100.sdk;

public class RP1100Intents {
	
	
	public static final String ACTION_MASTERING_SETUP_REFRESH = "com.zentemex.android.rp1100.INI_FILE_SETUP_REFRESH";	
	/**
	 * Extra key paired with the refresh action to carry the ini file path.
	 */
	public static final String KEY_MASTERING_INI_PATH = "ini_path";
	
	public static final String ACTION_GPS_ENABLE = "com.zentemex.settings.GPS_ENABLE";
	public static final String ACTION_GPS_DISABLE = "com.zentemex.settings.GPS_DISABLE";
	
	public static final String ACTION_CALIBRATE_TOUCH = "com.zentemex.android.rp1100.TOUCH_CALIBRATE";

}
