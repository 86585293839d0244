/*
 * Drives GemPCSC_Service through its IGemPCSC binder against USBReader devices that the tests plug
 * in and unplug. setUp creates and binds the service, plugs in a one-slot reader and puts a card
 * in slot 0. The tests then check session numbering, transaction locking, slot listing, connect
 * and transmit, and the code GemPCSC_GetLastError reports after each failure.
 */
package com.welrotec.gempcsc.gempcscservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.scdroid.ccid.USBReader;
import com.scdroid.smartcard.SCException;
import com.welrotec.gempcsc.GemPCSC_Reader;
import com.welrotec.gempcsc.GemPCSC_StatusInfo;
import com.welrotec.gempcsc.IGemPCSC;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class GemPCSC_ServiceTest {

	static final byte[] ATR = {0x3B, 0x02, 0x14, 0x50};
	static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00};
	static final byte[] OK = {(byte) 0x90, 0x00};

	/** A card that knows SELECT only. */
	static final USBReader.Card CARD = command -> command[1] == (byte) 0xA4 ? OK : new byte[]{0x6D, 0x00};

	private ServiceController<GemPCSC_Service> service;
	private USBReader reader;
	private IGemPCSC gem;

	/** Does Android's part for a client binding the service, and returns the binder the client gets. */
	static IBinder bind(GemPCSC_Service service) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GemPCSC_Service.class);
		// Tells Robolectric which binder to deliver for this component; without it, bindService
		// would not hand the client the service's onBind result.
		shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
		// A one-element array, because the anonymous ServiceConnection can only capture
		// effectively final locals.
		IBinder[] bound = new IBinder[1];
		app.bindService(intent, new ServiceConnection() {
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = binder;
			}

			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		// Robolectric posts onServiceConnected to the main looper, so bound[0] stays null until
		// the looper is idled.
		shadowOf(Looper.getMainLooper()).idle();
		return bound[0];
	}

	static USBReader plugReader(int vendorId, int slots) {
		USBReader reader = new USBReader(vendorId, 0x3437, "Welrotec", "USB Smart Card Reader",
				"USB Smart Card Reader 00 00", slots);
		reader.plugIn();
		return reader;
	}

	@Before
	public void setUp() {
		service = Robolectric.buildService(GemPCSC_Service.class).create();
		gem = IGemPCSC.Stub.asInterface(bind(service.get()));
		reader = plugReader(0x08E6, 1);
		reader.insertCard(0, ATR, CARD);
	}

	@After
	public void tearDown() {
		// USBReader keeps attached devices in a static list, so a reader left plugged in would
		// show up in the listings of later tests.
		reader.unplug();
		service.destroy();
	}

	/** The connected session of a new client. */
	private int connect(IGemPCSC client) throws RemoteException {
		int session = client.GemPCSC_Initialize();
		assertArrayEquals(ATR, client.GemPCSC_Connect(session, client.GemPCSC_ListReaders(session)[0]));
		return session;
	}

	@Test
	public void sessionsAreNumberedUpToSixteen() throws RemoteException {
		for (int i = 1; i <= 16; i++)
			assertEquals(i, gem.GemPCSC_Initialize());
		// The seventeenth session is refused with -1, and GetLastError then reports 302.
		assertEquals(-1, gem.GemPCSC_Initialize());
		assertEquals(302, gem.GemPCSC_GetLastError());

		// Finalizing id 5 frees it, and the next Initialize hands out 5 again.
		gem.GemPCSC_Finalize(5);
		assertEquals(5, gem.GemPCSC_Initialize());
	}

	@Test
	public void transactionLocksOutOtherSessions() throws RemoteException {
		int first = gem.GemPCSC_Initialize();
		int second = gem.GemPCSC_Initialize();
		assertTrue(gem.GemPCSC_BeginTransaction(first));

		// While first holds the transaction, other sessions fail with 200, and this covers
		// ListReaders as well as BeginTransaction.
		assertFalse(gem.GemPCSC_BeginTransaction(second));
		assertEquals(200, gem.GemPCSC_GetLastError());
		assertNull(gem.GemPCSC_ListReaders(second));
		assertEquals(200, gem.GemPCSC_GetLastError());

		assertTrue(gem.GemPCSC_EndTransaction(first));
		assertTrue(gem.GemPCSC_BeginTransaction(second));
	}

	@Test
	public void badSessionIdIsRefused() throws RemoteException {
		// 0 and 17 both fall outside the range 1 to 16 and give 301.
		assertFalse(gem.GemPCSC_BeginTransaction(0));
		assertEquals(301, gem.GemPCSC_GetLastError());
		assertFalse(gem.GemPCSC_EndTransaction(17));
		assertEquals(301, gem.GemPCSC_GetLastError());
	}

	@Test
	public void listsEachSlotOfTheVendorsReadersOnly() throws RemoteException {
		USBReader twoSlots = plugReader(0x08E6, 2);
		USBReader other = plugReader(0x04E6, 1);
		GemPCSC_Reader[] readers = gem.GemPCSC_ListReaders(gem.GemPCSC_Initialize());
		// The readers are unplugged before the asserts, so a failing assert can't leave them
		// attached.
		twoSlots.unplug();
		other.unplug();

		// One slot comes from setUp's reader and two come from twoSlots; the reader with vendor
		// 0x04E6 is left out. Entries follow plug-in order, so readers[1] and readers[2] are slots
		// 0 and 1 of twoSlots.
		assertEquals(3, readers.length);
		assertFalse(readers[0].isMultiSlot());
		assertEquals(0, readers[1].getSlot());
		assertEquals(1, readers[2].getSlot());
		assertTrue(readers[2].isMultiSlot());
		assertEquals(0x08E6, readers[2].getVendorID());
		assertEquals("Welrotec", readers[2].getVendorName());
	}

	@Test
	public void connectTransmitStatusDisconnect() throws RemoteException {
		int session = connect(gem);
		gem.GemPCSC_Finalize(gem.GemPCSC_Initialize()); // another client comes and goes meanwhile
		assertTrue(gem.GemPCSC_IsConnected(session));
		assertTrue(gem.GemPCSC_IsCardPresent(session));
		assertArrayEquals(OK, gem.GemPCSC_Transmit(session, SELECT));

		GemPCSC_StatusInfo status = gem.GemPCSC_Status(session);
		assertEquals(USBReader.ICC_ACTIVE, status.getSlotStatus());
		assertArrayEquals(ATR, status.getATR());

		assertTrue(gem.GemPCSC_BeginTransaction(session));
		// Disconnecting while holding the transaction also ends it, since a new session can begin
		// one right away.
		assertTrue(gem.GemPCSC_Disconnect(session));
		assertFalse(gem.GemPCSC_IsConnected(session));
		assertTrue(gem.GemPCSC_BeginTransaction(gem.GemPCSC_Initialize()));
	}

	@Test
	public void callsWithoutReaderOrCardFail() throws RemoteException {
		int session = gem.GemPCSC_Initialize();
		// For a session that never connected, IsCardPresent and Status fail with 501 and Transmit
		// fails with 500.
		assertFalse(gem.GemPCSC_IsCardPresent(session));
		assertEquals(501, gem.GemPCSC_GetLastError());
		assertNull(gem.GemPCSC_Status(session));
		assertEquals(501, gem.GemPCSC_GetLastError());
		assertNull(gem.GemPCSC_Transmit(session, SELECT));
		assertEquals(500, gem.GemPCSC_GetLastError());

		GemPCSC_Reader listed = gem.GemPCSC_ListReaders(session)[0];
		// The Reader object was listed while the device was attached; connecting with it after
		// unplug gives null and 501.
		reader.unplug();
		assertNull(gem.GemPCSC_Connect(session, listed));
		assertEquals(501, gem.GemPCSC_GetLastError());

		reader.plugIn();
		// A null ATR makes the card mute. Connect then answers the two bytes 0x41 and ICC_MUTE,
		// sets 600, and leaves the session unconnected.
		reader.insertCard(0, null, CARD);
		assertArrayEquals(new byte[]{0x41, USBReader.ICC_MUTE}, gem.GemPCSC_Connect(session, listed));
		assertEquals(600, gem.GemPCSC_GetLastError());
		assertFalse(gem.GemPCSC_IsConnected(session));

		reader.insertCard(0, ATR, CARD);
		assertArrayEquals(ATR, gem.GemPCSC_Connect(session, listed));
		reader.unplug();
		assertNull(gem.GemPCSC_Connect(session, listed));
		assertEquals(501, gem.GemPCSC_GetLastError());
	}

	@Test
	public void transmitReportsCardErrors() throws RemoteException {
		int session = connect(gem);
		// With the card gone after connecting, Transmit gives null and 500 rather than a two-byte
		// error answer.
		reader.removeCard(0);
		assertNull(gem.GemPCSC_Transmit(session, SELECT));
		assertEquals(500, gem.GemPCSC_GetLastError());

		session = gem.GemPCSC_Initialize();
		// This card throws for every command with code 0xFD; the third argument is false for
		// SELECT and true for anything else.
		reader.insertCard(0, ATR, command -> {
			throw new SCException("Parity error", (byte) 0xFD, command[1] != (byte) 0xA4);
		});
		gem.GemPCSC_Connect(session, gem.GemPCSC_ListReaders(session)[0]);
		// With the third argument false, the answer is 0x40 followed by the code, the error is
		// 600, and the session stays connected.
		assertArrayEquals(new byte[]{0x40, (byte) 0xFD}, gem.GemPCSC_Transmit(session, SELECT));
		assertEquals(600, gem.GemPCSC_GetLastError());
		assertTrue(gem.GemPCSC_IsConnected(session));

		// With it true, the first byte is 0x41 and the session is dropped.
		assertArrayEquals(new byte[]{0x41, (byte) 0xFD}, gem.GemPCSC_Transmit(session, new byte[]{0, (byte) 0xB0, 0, 0}));
		assertEquals(600, gem.GemPCSC_GetLastError());
		assertFalse(gem.GemPCSC_IsConnected(session));
	}

	@Test
	public void clientInAnotherProcessGetsTheSameResults() throws RemoteException {
		IBinder local = gem.asBinder();
		// A plain Binder has no local interface attached, so asInterface returns a proxy. Every
		// call, argument and result then crosses a Parcel, as it would for a client in another
		// process, which exercises the Parcelable code of GemPCSC_Reader and GemPCSC_StatusInfo.
		IGemPCSC remote = IGemPCSC.Stub.asInterface(new Binder() {
			@Override
			protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
				return local.transact(code, data, reply, flags);
			}
		});
		assertFalse(remote instanceof IGemPCSC.Stub);

		int session = connect(remote);
		GemPCSC_Reader listed = remote.GemPCSC_ListReaders(session)[0];
		// The name and PID come from plugReader and must arrive intact after unparcelling.
		assertEquals("USB Smart Card Reader 00 00", listed.getReaderName());
		assertEquals(0x3437, listed.getPID());
		assertTrue(remote.GemPCSC_IsConnected(session));
		assertTrue(remote.GemPCSC_IsCardPresent(session));
		assertArrayEquals(OK, remote.GemPCSC_Transmit(session, SELECT));
		assertArrayEquals(ATR, remote.GemPCSC_Status(session).getATR());
		assertTrue(remote.GemPCSC_BeginTransaction(session));
		assertTrue(remote.GemPCSC_EndTransaction(session));
		assertTrue(remote.GemPCSC_Disconnect(session));

		// After Disconnect, Status gives null, a null command to Transmit gives null with 500, and
		// session 0 gets no reader list.
		assertNull(remote.GemPCSC_Status(session));
		assertNull(remote.GemPCSC_Transmit(session, null));
		assertEquals(500, remote.GemPCSC_GetLastError());
		assertNull(remote.GemPCSC_ListReaders(0));
		remote.GemPCSC_Finalize(session);
		assertEquals(session, remote.GemPCSC_Initialize());
	}

}
