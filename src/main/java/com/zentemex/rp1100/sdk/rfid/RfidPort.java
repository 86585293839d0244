/*
 * Serial port for an RFID reader on a fixed tty at 9600 baud, whose power is switched by writing
 * to a sysfs file. The reader is powered before the port opens and unpowered on close or when
 * opening fails.
 */
package com.zentemex.rp1100.sdk.rfid;

import android.util.Log;

import com.zentemex.rp1100.sdk.util.SerialPort;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class RfidPort extends SerialPort {

	private static final String TAG = "RfidPort";
	private final static String RFID_EN_PATH = "/sys/devices/platform/rp1100-pm/rfid_en/value";
	private final static String RFID_TTY_PATH = "/dev/ttySC2";
	
	public RfidPort() throws IOException {
		// Power goes on before the tty is opened, and off again when open fails (a negative result).
		if (!setRfidEnabled(true))
			throw new IOException("Cannot power on " + RFID_TTY_PATH);
		mFd = open(RFID_TTY_PATH, 9600);
		if (mFd < 0) {
			setRfidEnabled(false);
			throw new IOException("Error " + mFd + " opening " + RFID_TTY_PATH);
		}
	}

	@Override
	public int close() {
		// Power is cut first, then the port is closed by the parent class.
		setRfidEnabled(false);
		return super.close();
	}
	
	private boolean setRfidEnabled(boolean enabled) {
		File pmFile = new File(RFID_EN_PATH);
		// A missing or unwritable file raises an unchecked SecurityException rather than returning
		// false, so the constructor can fail with that too.
		if (!pmFile.exists() || !pmFile.canWrite())
			throw new SecurityException("This application does not hold permission:"
					+ "com.zentemex.permission.RFID");

		// Writes "1\n" to power on or "0\n" to power off.
		String value = (enabled) ? "1" : "0";
		value += "\n";

		try (FileWriter pmWriter = new FileWriter(pmFile)) {
			pmWriter.write(value);
			pmWriter.flush();
			return true;
		} catch (IOException e) {
			Log.e(TAG, "Cannot modify RFID state");
			e.printStackTrace();
		}

		// Reached only when the write throws, which makes the constructor throw IOException.
		return false;

	}
}
