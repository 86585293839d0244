/*
 * Expects SecurityException from both port constructors and from reading or setting the
 * UsbSmartCard switch; any other exception, or none, fails the test.
 */
package com.zentemex.rp1100.sdk;

import static org.junit.Assert.assertThrows;

import com.zentemex.rp1100.sdk.rfid.RfidPort;
import com.zentemex.rp1100.sdk.scanner1d.ScannerPort;
import com.zentemex.rp1100.sdk.smartcard.UsbSmartCard;

import org.junit.Test;

/** This machine is not the device: each power switch is missing, so nothing is opened. */
public class DevicePortsTest {

	@Test
	public void portsAndSwitchesNeedTheDevice() {
		assertThrows(SecurityException.class, RfidPort::new);
		assertThrows(SecurityException.class, ScannerPort::new);
		assertThrows(SecurityException.class, () -> UsbSmartCard.setUsbSmartCardEnabled(true));
		assertThrows(SecurityException.class, UsbSmartCard::getUsbSmartCardEnabled);
	}

}
