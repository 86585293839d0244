/*
 * Serial port for a 1D scanner on a fixed tty at 9600 baud, powered through a regulator state
 * file. Construction switches power on before opening; close and a failed open both switch it off.
 */
package com.zentemex.rp1100.sdk.scanner1d;

import android.util.Log;

import com.zentemex.rp1100.sdk.util.SerialPort;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ScannerPort extends SerialPort {

	private final static String TAG = "ScannerPort";
	private final static String SCANNER_EN_PATH = "/sys/devices/platform/reg-userspace-consumer.0/state";
	private final static String SCANNER_TTY_PATH = "/dev/ttySAC1";

	public ScannerPort() throws IOException {
		// The scanner is powered first, and unpowered again when open fails. A negative result from
		// open becomes an IOException that carries that value.
		if (!setScannerEnabled(true))
			throw new IOException("Cannot power on " + SCANNER_TTY_PATH);
		mFd = open(SCANNER_TTY_PATH, 9600);
		if (mFd < 0) {
			setScannerEnabled(false);
			throw new IOException("Error " + mFd + " opening " + SCANNER_TTY_PATH);
		}
	}

	@Override
	public int close() {
		// Power is switched off before the parent class closes the port.
		setScannerEnabled(false);
		return super.close();
	}


	private boolean setScannerEnabled(boolean enabled) {

		File regFile = new File(SCANNER_EN_PATH);
		// Power is changed only when the state file exists and is writable; otherwise a
		// SecurityException is thrown instead of returning false.
		if (regFile.exists() && regFile.canWrite()) {
			String value = (enabled) ? "1" : "0";
			value += "\n";

			try (FileWriter pmWriter = new FileWriter(regFile)) {
				pmWriter.write(value);
				pmWriter.flush();
				return true;
			} catch (IOException e) {
				Log.e(TAG, "Cannot modify Scanner state");
				e.printStackTrace();
			}
		} else
			throw new SecurityException("This application cannot open :"+SCANNER_EN_PATH);
		// Reached only after a write failure; the constructor turns this false into an
		// IOException.
		return false;
	}
}
