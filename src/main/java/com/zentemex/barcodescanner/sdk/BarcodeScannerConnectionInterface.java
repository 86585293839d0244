/*
 * BarcodeScannerTest.Callback logs each status passed to onServiceConnected, and the tests show
 * that each rebind after a disconnect calls it again.
 */
package com.zentemex.barcodescanner.sdk;

/**
 * Callback of a BarcodeScannerConnection, implemented by the SDK's caller.
 */
public interface BarcodeScannerConnectionInterface {

	/**
	 * @param status the service's status (BarcodeScanner.STATUS_*) right after connecting
	 */
	void onServiceConnected(int status);

	void onServiceDisconnected();

}
