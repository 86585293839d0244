/*
 * Prints what the launcher screen shows and what a service client sees. It starts the service,
 * plugs in a one-slot reader through the test helper, binds as Android would, opens a session and
 * prints every listed slot. The reader must be plugged in before ListReaders, which reads the
 * attached devices when it is called.
 */
package com.welrotec.gempcsc.gempcscservice;

import android.widget.TextView;

import com.scdroid.ccid.USBReader;
import com.welrotec.gempcsc.GemPCSC_Reader;
import com.welrotec.gempcsc.IGemPCSC;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs the app as Android would: the launcher screen, then a client of the service with one
 * stand-in reader plugged in. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		System.out.println("Launcher screen:");
		for (TextView view : ScreensTest.textViews(launcher))
			System.out.println("  " + view.getText());

		GemPCSC_Service service = Robolectric.setupService(GemPCSC_Service.class);
		GemPCSC_ServiceTest.plugReader(0x08E6, 1);
		// Within one process asInterface gives back the service's Stub itself, so no Parcel is
		// involved.
		IGemPCSC gem = IGemPCSC.Stub.asInterface(GemPCSC_ServiceTest.bind(service));
		int session = gem.GemPCSC_Initialize();
		System.out.println("Session id: " + session);
		for (GemPCSC_Reader reader : gem.GemPCSC_ListReaders(session))
			System.out.println("Reader: " + reader.getReaderName() + ", slot " + reader.getSlot()
					+ ", " + reader.getVendorName() + " " + reader.getProductName());
	}

}
