/*
 * Prints a short session with the SDK. It binds to the scanner service routed by
 * BarcodeScannerTest, shows the status given on connect, scans once, stops and unbinds. It then
 * puts in three symbology rows, disables them all, enables EAN-13 alone and prints each row's
 * enabled value.
 */
package com.zentemex.barcodescanner.sdk;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Looper;

import com.zentemex.barcodescanner.SymbologyProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The SDK used as an app on the device uses it, against the stand-in scanner service and symbology
 * provider. Run with: mvn -q test -Dtest=SdkExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeScannerTest.ActionIntentsContextImpl.class)
public class SdkExample {

	@Test
	public void run() {
		Application app = RuntimeEnvironment.getApplication();
		BarcodeScannerTest.routeScannerService(app);
		BarcodeScannerTest.Callback callback = new BarcodeScannerTest.Callback();
		BarcodeScannerConnection connection = new BarcodeScannerConnection(app, callback);
		connection.bindToBarcodeScannerService();
		// Connection callbacks are delivered on the main looper; without idling, connected is
		// empty and get(0) throws.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Scanner connected, status " + callback.connected.get(0));
		System.out.println("scanOneBarcode: " + connection.scanOneBarcode());
		connection.stopScanning();
		connection.unbindFromBarcodeScannerService();

		Robolectric.setupContentProvider(SymbologyProvider.class, BarcodeScannerSymbologyTable.AUTHORITY);
		ContentResolver cr = app.getContentResolver();
		BarcodeScannerTest.putSymbols(cr, "UPC-A", "upca", "Code 128", "code128", "EAN-13", "ean13");
		BarcodeScannerSymbologyTable.disableAllSymbols(cr);
		// The row is selected by the hardware label "ean13", so only the EAN-13 row reads enabled
		// 1.
		BarcodeScannerSymbologyTable.setSymbolEnabled(cr, "ean13", true);
		try (Cursor symbols = BarcodeScannerSymbologyTable.getAllSymbols(cr)) {
			// Columns 1 and 3 are read by position, so this output depends on the column order of
			// the cursor from getAllSymbols.
			while (symbols.moveToNext())
				System.out.println("Symbology " + symbols.getString(1) + ": enabled " + symbols.getInt(3));
		}
	}

}
