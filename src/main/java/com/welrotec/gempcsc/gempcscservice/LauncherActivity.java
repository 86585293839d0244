/*
 * Displays layout_launcher as the entry screen. aboutLegal takes a View, the signature of a layout
 * click handler, and starts AboutActivity from the application context.
 */
package com.welrotec.gempcsc.gempcscservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welrotec.gempcsc.gempcscserviceactivity.R;

public class LauncherActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_launcher);
	}
	
	@SuppressWarnings("unused")
	public final void aboutLegal(View v) {
		startActivity(new Intent(getApplicationContext(), AboutActivity.class));
	}
	
}
