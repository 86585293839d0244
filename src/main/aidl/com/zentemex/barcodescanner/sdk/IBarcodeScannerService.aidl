package com.zentemex.barcodescanner.sdk;

interface IBarcodeScannerService {
	int getStatus();
	int readBarcodeSingle();
	int readBarcodeMulti();
	void stopReading();
}
