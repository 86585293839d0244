/*
 * Stand-in for the device's barcode scanner service app, which the SDK reaches through
 * BarcodeScanner.BARCODESCANNER_ACTION. It keeps the scanner's status (BarcodeScanner.STATUS_*) as
 * the calls change it; there is no scanner engine behind it.
 */
package com.zentemex.barcodescanner;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zentemex.barcodescanner.sdk.BarcodeScanner;
import com.zentemex.barcodescanner.sdk.IBarcodeScannerService;

public class BarcodeScannerService extends Service {

	private int status = BarcodeScanner.STATUS_UNPREPARED;

	/** Binding prepares the scanner. */
	@Override
	public IBinder onBind(Intent intent) {
		synchronized (binder) {
			if (status == BarcodeScanner.STATUS_UNPREPARED)
				status = BarcodeScanner.STATUS_PREPARED;
		}
		return binder;
	}

	private final IBarcodeScannerService.Stub binder = new IBarcodeScannerService.Stub() {

		public synchronized int getStatus() {
			return status;
		}

		public int readBarcodeSingle() {
			return read(BarcodeScanner.STATUS_SCANNING_SINGLE);
		}

		public int readBarcodeMulti() {
			return read(BarcodeScanner.STATUS_SCANNING_MULTI);
		}

		// 0 when the scan starts, -1 while the scanner is unprepared
		private synchronized int read(int scanning) {
			if (status == BarcodeScanner.STATUS_UNPREPARED)
				return -1;
			status = scanning;
			return 0;
		}

		public synchronized void stopReading() {
			if (status != BarcodeScanner.STATUS_UNPREPARED)
				status = BarcodeScanner.STATUS_PREPARED;
		}
	};

}
