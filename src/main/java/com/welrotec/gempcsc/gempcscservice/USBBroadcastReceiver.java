/*
 * All its work happens in onResume: each time it comes to the foreground, it posts a long toast
 * and calls finish, and it never sets a layout.
 */
package com.welrotec.gempcsc.gempcscservice;

import android.app.Activity;
import android.widget.Toast;

/**
 * Shows a notice that the service is ready to use, then closes itself.
 */
public class USBBroadcastReceiver extends Activity {
	
	protected void onResume() {
		super.onResume();
		
		Toast.makeText(getApplicationContext(), "GemPCSC Service ready to use...", Toast.LENGTH_LONG).show();
	
		finish();
	}
	
}
