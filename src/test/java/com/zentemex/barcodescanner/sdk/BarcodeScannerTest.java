/*
 * Tests the scanner SDK's BarcodeScannerConnection and BarcodeScannerSymbologyTable against
 * BarcodeScannerService and SymbologyProvider. setUp routes the scanner action to the service's
 * binder, so tests can scan through the connection while reading the service's status through that
 * same binder. Connection callbacks arrive only when the main looper is idled, so each bind is
 * followed by idle() before the callback is checked.
 */
package com.zentemex.barcodescanner.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.zentemex.barcodescanner.BarcodeScannerService;
import com.zentemex.barcodescanner.SymbologyProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BarcodeScannerTest.ActionIntentsContextImpl.class)
public class BarcodeScannerTest {

	/**
	 * The host's part: the Android the SDK was written for accepts its action-only service intents,
	 * which Robolectric refuses.
	 */
	@Implements(className = ShadowContextImpl.CLASS_NAME)
	public static class ActionIntentsContextImpl extends ShadowContextImpl {
		@Implementation
		@Override
		protected void validateServiceIntent(Intent service) {
		}
	}

	/**
	 * Records every status passed on connect, in order, and counts disconnects; SdkExample reuses
	 * it.
	 */
	public static class Callback implements BarcodeScannerConnectionInterface {
		public final List<Integer> connected = new ArrayList<>();
		public int disconnected;

		public void onServiceConnected(int status) {
			connected.add(status);
		}

		public void onServiceDisconnected() {
			disconnected++;
		}
	}

	/**
	 * JUnit makes a new instance per test, so each test gets a fresh, unbound connection and an
	 * empty callback.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final Callback callback = new Callback();
	private final BarcodeScannerConnection connection = new BarcodeScannerConnection(app, callback);
	private IBarcodeScannerService scanner;

	/** Does the host's part: routes BARCODESCANNER_ACTION to the stand-in scanner service. */
	public static IBarcodeScannerService routeScannerService(Application app) {
		Intent action = new Intent(BarcodeScanner.BARCODESCANNER_ACTION);
		IBinder binder = Robolectric.setupService(BarcodeScannerService.class).onBind(action);
		// From here on, any bindService for an intent with this action receives this binder under
		// the service's component name.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(action,
				new ComponentName(app, BarcodeScannerService.class), binder);
		return IBarcodeScannerService.Stub.asInterface(binder);
	}

	@Before
	public void setUp() {
		scanner = routeScannerService(app);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void connectionScansAndStops() throws RemoteException {
		// Starts the service with the scanner action and the cache-state category, and also binds,
		// since after idle the callback has had STATUS_PREPARED exactly once.
		connection.startCachedBarcodeScannerService();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BarcodeScanner.BARCODESCANNER_ACTION, started.getAction());
		assertTrue(started.hasCategory(BarcodeScanner.BARCODESCANNER_CACHE_STATE_CATEGORY));
		idle();
		assertEquals(List.of(BarcodeScanner.STATUS_PREPARED), callback.connected);

		// 0 means the call was accepted. The status moves to single scanning, back to prepared on
		// stopScanning, then to multi scanning.
		assertEquals(0, connection.scanOneBarcode());
		assertEquals(BarcodeScanner.STATUS_SCANNING_SINGLE, scanner.getStatus());
		connection.stopScanning();
		assertEquals(BarcodeScanner.STATUS_PREPARED, scanner.getStatus());
		assertEquals(0, connection.scanMultipleBarcodes());
		assertEquals(BarcodeScanner.STATUS_SCANNING_MULTI, scanner.getStatus());

		connection.unbindFromBarcodeScannerService();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}

	@Test
	public void callsBeforeConnectingAndAfterDisconnectFail() {
		// Before any binding, both scan calls return -1 and stopScanning returns without throwing.
		assertEquals(-1, connection.scanOneBarcode());
		assertEquals(-1, connection.scanMultipleBarcodes());
		connection.stopScanning();

		connection.bindToBarcodeScannerService();
		idle();
		// A second bind while already bound adds no connection, so only one is recorded.
		connection.bindToBarcodeScannerService();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

		// Calls the recorded connection as Android does when the service's process dies. The
		// callback counts it, and scanning fails again with -1.
		shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(
				new ComponentName(app, BarcodeScannerService.class));
		assertEquals(1, callback.disconnected);
		assertEquals(-1, connection.scanOneBarcode());

		// Binding again after the loss works: a second connect is logged and scanning returns 0.
		connection.bindToBarcodeScannerService();
		idle();
		assertEquals(2, callback.connected.size());
		assertEquals(0, connection.scanOneBarcode());
	}

	@Test
	public void directInputSwitchStartsTheService() {
		// A static call that needs no connection. It starts the service with the DIRECT_INPUT
		// action and the enabled flag as a boolean extra.
		BarcodeScanner.directInputForceStatus(app, true);
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BarcodeScanner.DIRECT_INPUT, started.getAction());
		assertTrue(started.getBooleanExtra(BarcodeScanner.KEY_SET_DIRECTINPUT_ENABLED, false));
	}

	/** Puts in rows as the scanner app ships them, all enabled and unchanged. */
	public static void putSymbols(ContentResolver cr, String... labelsAndHwLabels) {
		// Arguments come in pairs of label then hardware label, so an odd count throws
		// ArrayIndexOutOfBoundsException on the last label.
		for (int i = 0; i < labelsAndHwLabels.length; i += 2) {
			ContentValues row = new ContentValues();
			row.put(BarcodeScannerSymbologyTable.KEY_LABEL, labelsAndHwLabels[i]);
			row.put(BarcodeScannerSymbologyTable.KEY_HW_LABEL, labelsAndHwLabels[i + 1]);
			row.put(BarcodeScannerSymbologyTable.KEY_ENABLED, 1);
			cr.insert(BarcodeScannerSymbologyTable.CONTENT_URI, row);
		}
	}

	/** The rows of getAllSymbols by label, in the order given. */
	private static Map<String, ContentValues> rows(ContentResolver cr) {
		Map<String, ContentValues> rows = new LinkedHashMap<>();
		try (Cursor cursor = BarcodeScannerSymbologyTable.getAllSymbols(cr)) {
			while (cursor.moveToNext()) {
				ContentValues row = new ContentValues();
				DatabaseUtils.cursorRowToContentValues(cursor, row);
				rows.put(row.getAsString(BarcodeScannerSymbologyTable.KEY_LABEL), row);
			}
		}
		return rows;
	}

	private static String values(Map<String, ContentValues> rows, String label) {
		ContentValues row = rows.get(label);
		// Gives enabled, changed, min-max length and flags, such as "1 1 8-13 0" for EAN-13 below;
		// the label must be present or this throws NullPointerException.
		return row.getAsInteger(BarcodeScannerSymbologyTable.KEY_ENABLED) + " "
				+ row.getAsInteger(BarcodeScannerSymbologyTable.KEY_CHANGED) + " "
				+ row.getAsInteger(BarcodeScannerSymbologyTable.KEY_MIN_LENGTH) + "-"
				+ row.getAsInteger(BarcodeScannerSymbologyTable.KEY_MAX_LENGTH) + " "
				+ row.getAsInteger(BarcodeScannerSymbologyTable.KEY_FLAGS);
	}

	@Test
	public void symbologySettingsChangeTheRows() {
		// Registers the provider under the table's authority so the resolver's calls reach it.
		Robolectric.setupContentProvider(SymbologyProvider.class, BarcodeScannerSymbologyTable.AUTHORITY);
		ContentResolver cr = app.getContentResolver();
		putSymbols(cr, "UPC-A", "upca", "Code 128", "code128", "EAN-13", "ean13");
		int[] changes = new int[1];
		cr.registerContentObserver(BarcodeScannerSymbologyTable.CONTENT_URI, true, new ContentObserver(null) {
			@Override
			public void onChange(boolean selfChange) {
				changes[0]++;
			}
		});

		BarcodeScannerSymbologyTable.setSymbolEnabled(cr, "upca", false);
		BarcodeScannerSymbologyTable.setSymbolMinMaxLength(cr, "ean13", 8, 13);
		BarcodeScannerSymbologyTable.setSymbolFlags(cr, "code128", 5);
		// No row has this hardware label, yet the four set calls give four changes, so this call
		// notifies observers too.
		BarcodeScannerSymbologyTable.setSymbolEnabled(cr, "unknown", false);
		idle();
		Map<String, ContentValues> rows = rows(cr);
		// Rows come back sorted by label, not in the insertion order UPC-A, Code 128, EAN-13.
		assertEquals(List.of("Code 128", "EAN-13", "UPC-A"), new ArrayList<>(rows.keySet()));
		// Each row that was set reads 1 in its changed column, and columns never set read 0.
		assertEquals("0 1 0-0 0", values(rows, "UPC-A"));
		assertEquals("1 1 8-13 0", values(rows, "EAN-13"));
		assertEquals("1 1 0-0 5", values(rows, "Code 128"));
		assertEquals(4, changes[0]);

		// Clears enabled on every row; lengths and flags keep their values and changed still reads
		// 1.
		BarcodeScannerSymbologyTable.disableAllSymbols(cr);
		rows = rows(cr);
		assertEquals("0 1 8-13 0", values(rows, "EAN-13"));
		assertEquals("0 1 0-0 5", values(rows, "Code 128"));
	}

}
