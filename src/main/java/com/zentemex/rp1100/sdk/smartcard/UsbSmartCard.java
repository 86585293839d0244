package com.zentemex.rp1100.sdk.smartcard;

import android.util.Log;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class UsbSmartCard {

    private static final String TAG = "UsbSmartCard";

    private static final String USB_SMC_EN_PATH = "/sys/devices/platform/rp1100-pm/smart_en/value";

    /**
     * set USB_SMC power supply
     * @param on true to enable, false to disable
     * @return true if the state was written, otherwise false
     */
    public static boolean setUsbSmartCardEnabled(boolean on) {
        File pmFile = new File(USB_SMC_EN_PATH);

        // A missing or unwritable node throws SecurityException rather than returning false.
        // Callers must handle it apart from the false return on an I/O failure.
        if (!pmFile.exists() ||
                !pmFile.canWrite()) {
            throw new SecurityException("This application does not hold permission:com.zentemex.permission.SMARTCARD");
        }

        // The node takes a single digit and a newline: "1\n" to enable, "0\n" to disable.
        String cmd = (on ? 1 : 0) + "\n";
        try (FileWriter fw = new FileWriter(pmFile)) {
            fw.write(cmd);
            fw.flush();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Cannot modify SMARTCARD state");
            e.printStackTrace();
        }
        return false;
    }

    /**
     * retrieve USB_SMC power supply state
     * @return true if enabled, false if disabled or unreadable
     */
    public static boolean getUsbSmartCardEnabled() {
        File pmFile = new File(USB_SMC_EN_PATH);

        // Mirrors the write check: an absent or unreadable node throws instead of reporting
        // "disabled".
        if (!pmFile.exists() ||
                !pmFile.canRead()) {
            throw new SecurityException("This application does not hold permission:com.zentemex.permission.SMARTCARD");
        }

        char buf[] = new char[10];
        try (FileReader fr = new FileReader(pmFile)) {
            fr.read(buf);
        } catch (IOException e) {
            Log.e(TAG, "Cannot read SMARTCARD state");
            e.printStackTrace();
            return false;
        }
        // Only the first character counts. Any other leading byte reads as disabled, including the
        // '\0' left in buf when the read returns nothing.
        return buf[0] == '1';
    }
}
