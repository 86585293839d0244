/*
 * Activity that only shows the layout_about screen, which ScreensTest checks for the service name
 * and a legal notice.
 */
package com.welrotec.gempcsc.gempcscservice;

import android.app.Activity;
import android.os.Bundle;

import com.welrotec.gempcsc.gempcscserviceactivity.R;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
	}

}
