/*
 * Holds one client's link to the scanner service. Binding starts from bindToBarcodeScannerService
 * or startCachedBarcodeScannerService; when the system connects, the binder is wrapped into
 * mService and the callback gets the service's current status, and on disconnect mService is
 * cleared and the callback told. Scan and stop calls forward to the service under mLock only while
 * mService is set, so they do nothing useful before connection.
 */
package com.zentemex.barcodescanner.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

public class BarcodeScannerConnection {

	private static String TAG = "BarcodeScannerConnection";

	/**
	 * Null until onServiceConnected runs and again after onServiceDisconnected; every forwarding
	 * method tests it under mLock.
	 */
	private IBarcodeScannerService mService = null;
	private Context mContext;
	/**
	 * Set as soon as bindService is called, before any connection arrives, so unbinding can detach
	 * a bind that is still pending.
	 */
	private boolean mIsBound;
	private Object mLock = new Object();
	private BarcodeScannerConnectionInterface mCallback = null;
	
	
	public BarcodeScannerConnection (Context ctx, BarcodeScannerConnectionInterface cb) {
		mContext = ctx;
		mCallback = cb;
	}
	

	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (mLock) {
				mService = IBarcodeScannerService.Stub.asInterface(service);
				Log.d(TAG, "Connected to the BarcodeScanner service");
			}
			
			try {
				// The callback is given the status read right after connecting; if that remote
				// call throws, the exception is printed and the callback is not invoked.
				mCallback.onServiceConnected(mService.getStatus());
			} catch (RemoteException e) {
				e.printStackTrace();
			}

		}

		public void onServiceDisconnected(ComponentName className) {
			synchronized (mLock) {
				mService = null;
				mIsBound = false;
			}
			
			// Called after the lock is released, so the callback runs without holding mLock.
			mCallback.onServiceDisconnected();
		}
	};

	public void bindToBarcodeScannerService() {
		synchronized (mLock) {
			// Bind if not already bound or the service is not connected yet
			if (!(mIsBound && (mService != null))) {
				Log.d(TAG, "Binding to the service..");
				mContext.bindService(new Intent(BarcodeScanner.BARCODESCANNER_ACTION),
						mConnection, Context.BIND_AUTO_CREATE);
				mIsBound = true;
			}
		}
	}
	
	public void startCachedBarcodeScannerService() {
		
		synchronized (mLock) {
			// Start service in cached / unprepared state
			Intent cachedBarcodeScannerServiceIntent = new Intent (BarcodeScanner.BARCODESCANNER_ACTION);
			// The category is the only difference from the intent used for binding.
			cachedBarcodeScannerServiceIntent.addCategory (BarcodeScanner.BARCODESCANNER_CACHE_STATE_CATEGORY);
			mContext.startService (cachedBarcodeScannerServiceIntent);
		}
		
		// Bind to service (without waiting for prepare() to complete in the service)
		bindToBarcodeScannerService ();
		
	}

	public void unbindFromBarcodeScannerService() {
		synchronized (mLock) {
			// If we are bound to the service, now is the time to unbind.
			if (mIsBound) {
				Log.d(TAG, "Unbinding from the service..");
				// Detach our existing connection.
				mContext.unbindService(mConnection);
				// Only the bound flag is reset here; mService keeps whatever it held.
				mIsBound = false;
			}
		}
	}
	
	public void stopScanning (){
		
		synchronized (mLock) {
			if (mService != null) {
				try {
					mService.stopReading();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "Stop scanning");
			} else {
				Log.w(TAG, "stopScanning(): Service still not connected");
			}
		}
	}
	
	public int scanMultipleBarcodes (){
		
		// Stays -1 when the service is not connected or the remote call throws; otherwise the
		// service's return value is passed back.
		int ret = -1;
		
		synchronized (mLock) {
			if (mService != null) {
				try {
					ret = mService.readBarcodeMulti();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "Read multiple barcodes");
			} else {
				Log.w(TAG, "scanMultipleBarcodes(): Service still not connected");
			}
		}
		
		return ret;
		
	}
	
	public int scanOneBarcode (){
		
		int ret = -1;
		
		synchronized (mLock) {
			if (mService != null) {
				try {
					// Same result rule as scanMultipleBarcodes: -1 unless the service is connected
					// and the call succeeds.
					ret = mService.readBarcodeSingle();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				Log.d(TAG, "Read a single barcode");
			} else {
				Log.w(TAG, "scanOneBarcode(): Service still not connected");
			}
		}

    		return ret;
		
	}


}
