/*
 * Runs a bound Android service whose IGemPCSC binder lets clients take numbered sessions, list
 * smart-card reader slots of one USB vendor, connect to a card, exchange APDUs and query slot
 * status. Session states and the transaction lock are static and shared by every caller. Only one
 * USBReader is held at a time, so a Connect from any session replaces the reader every other
 * session sees. A caller must Initialize to get an id, then Connect before Transmit, IsCardPresent
 * or Status. BeginTransaction locks out all other sessions until EndTransaction, Disconnect or
 * Finalize clears the lock.
 */
package com.welrotec.gempcsc.gempcscservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zentemex.rp1100.sdk.smartcard.UsbSmartCard;
import com.welrotec.gempcsc.GemErrors;
import com.welrotec.gempcsc.GemPCSC_Reader;
import com.welrotec.gempcsc.GemPCSC_StatusInfo;
import com.welrotec.gempcsc.IGemPCSC;
import com.scdroid.ccid.USBReader;
import com.scdroid.smartcard.SCException;

import java.util.ArrayList;
import java.util.List;

public class GemPCSC_Service extends Service {

	private static final String TAG = "GemPCSCService";

	/**
	 * GemPCSC_ListReaders returns only readers that report this USB vendor ID.
	 */
	private static final int WELROTEC_VENDOR_ID = 0x08E6;
	
	// maximum number of connections
	private static final int MAX_SESSION = 16;
	// indicate if the service has already been initialized
	private static boolean m_isInit=false;
	// contain the current session id in transaction
	private static int m_transaction=0;
	
	/**
	 * Values stored in m_statusConnection.
	 */
	private static final byte STATE_SESSION_NOT_ATTRIBUTED=0;
	private static final byte STATE_SESSION_NOT_CONNECTED=1;
	private static final byte STATE_SESSION_CONNECTED=2;
	/**
	 * Entry i holds the state of session i+1. Because it is static, it keeps its values across
	 * binds until Initialize runs again after onDestroy.
	 */
	private static byte [] m_statusConnection=new byte[MAX_SESSION];
    
	/**
	 * The one reader shared by all sessions. Connect sets it; Disconnect and a failed Connect set
	 * it back to null.
	 */
	private static USBReader usbReader;
	/**
	 * ATR saved by the last Connect and handed back by GemPCSC_Status. It is null when Connect
	 * found no matching reader.
	 */
	private byte[] lastATR;
	
	@Override
	public void onCreate() {
		super.onCreate();
		try {
			// A failure here is only logged, so the service still starts.
			UsbSmartCard.setUsbSmartCardEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		try {
			UsbSmartCard.setUsbSmartCardEnabled(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Makes the next Initialize free every session again.
		m_isInit=false;
		super.onDestroy();
	}
	
	private final IGemPCSC.Stub binder = new IGemPCSC.Stub() {

		// One value for the whole binder, shared by all clients. Each public method resets it to
		// GE_OK, so GetLastError reports the most recent call from any client.
		int lastError = GemErrors.GE_OK;
		 
		// initialize the service and return session identifier
		public int GemPCSC_Initialize() throws RemoteException {
			Log.v(TAG, "GemPCSC_Init()");
			lastError = GemErrors.GE_OK;
			// by default, initialize service and sets all session state to NOT ATTRIBUTED
			if (!m_isInit) {
				for (int i = 0; i < MAX_SESSION; i++) {
					m_statusConnection[i] = STATE_SESSION_NOT_ATTRIBUTED;
				}
				m_isInit = true;
				m_transaction = 0;
				usbReader = null;
			}

            // find an available session and return its id
            for (int i = 0; i < MAX_SESSION; i++) {
                // An id is the slot index plus one. For example, the first free slot at index 2
                // yields id 3. Moving the slot to NOT_CONNECTED keeps it from being handed out
                // twice.
                if (m_statusConnection[i] == STATE_SESSION_NOT_ATTRIBUTED) {
                    m_statusConnection[i] = STATE_SESSION_NOT_CONNECTED;
                    return (i + 1);
                }
            }
            // no free session left
            lastError = GemErrors.GE_NO_SESSION_AVAILABLE;
			return -1;
		}
		
		// finalize the session
		public void GemPCSC_Finalize(int sessionId) throws RemoteException {
			Log.v(TAG, "GemPCSC_Finalize()");
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// Disconnect also closes the shared reader, even if another session is still using
				// it.
				if (m_statusConnection[sessionId - 1] == STATE_SESSION_CONNECTED)
					GemPCSC_Disconnect(sessionId);
				m_statusConnection[sessionId - 1] = STATE_SESSION_NOT_ATTRIBUTED;
				if (m_transaction == sessionId) {
					m_transaction = 0;
				}
			}
		}

		// return the last error code
		public int GemPCSC_GetLastError() throws RemoteException {
			return lastError;
		}

		public boolean GemPCSC_BeginTransaction(int sessionId)
				throws RemoteException {
			lastError = GemErrors.GE_OK;
			// check if the session identifier is valid and if
			// no active transaction or if the current session
			// has a transaction
			if (GemPCSC_CheckSessionID(sessionId)) {
				// CheckSessionID already fails when another session holds the lock. So this else
				// branch runs only when this session locks twice: with m_transaction=3 and
				// sessionId 3, the call returns false with GE_TRANSACTION_LOCKED.
				if (m_transaction == 0) {
					m_transaction = sessionId;
					return true;
				} else {
					lastError = GemErrors.GE_TRANSACTION_LOCKED;
				}
			}
			return false;
		}

		public boolean GemPCSC_EndTransaction(int sessionId)
				throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// Any valid, unblocked session gets true, but only the session that holds the lock
				// releases it.
				if (m_transaction == sessionId) {
					m_transaction = 0;
				}
				return true;
			}
			return false;
		}

		public GemPCSC_Reader[] GemPCSC_ListReaders(int sessionId)
				throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// Each attached reader is opened only to read its slot count, then closed again.
				List<USBReader> usbReaders=
                        USBReader.getReaders(getApplicationContext());
				List<GemPCSC_Reader>readers=new ArrayList<>();
				for(USBReader reader:usbReaders){
                    try{
                        reader.Open();
                        int nbSlot=reader.getSlotCount();
                        // Every slot becomes its own entry. A two-slot reader yields entries for
                        // slots 0 and 1, both with the multi-slot flag true.
                        if(reader.getVID()==WELROTEC_VENDOR_ID){
                            for(int i=0;i<nbSlot;i++){
                                readers.add(new GemPCSC_Reader(
                                        reader.getPID(),
                                        reader.getProductName(),
                                        reader.getReaderName(),
                                        i, reader.getVendorName(), reader.getVID(),
										(nbSlot>1)));
                            }
                        }
                        reader.Close();
                    }catch (SCException e) {
                        e.printStackTrace();
                    }
			    }
				// The array is empty when no reader matches; null comes back only for an invalid
				// or locked session.
				return readers.toArray(new GemPCSC_Reader[readers.size()]);
			}
			return null;
		}

		public boolean GemPCSC_IsCardPresent(int sessionId)
				throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// Depends on a prior successful Connect by any session, since usbReader is shared.
				if(usbReader != null) {
					try {
						return usbReader.isCardPresent();
					} catch (SCException e) {
						e.printStackTrace();
						lastError = GemErrors.GE_UNKNOWN;
					}
				}
				else {
					lastError = GemErrors.GE_READER_NOT_CONNECTED;
				}
			}
			return false;
		}

		public byte[] GemPCSC_Connect(int sessionId, GemPCSC_Reader reader) throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// A reader matches on PID, vendor ID, reader name and product name, and the first
				// match wins.
				List<USBReader> usbReaders=
		                USBReader.getReaders(getApplicationContext());
					usbReader = null;
					for(USBReader attached:usbReaders){
						if(attached.getPID()==reader.getPID() &&
								attached.getVID()==reader.getVendorID() &&
								attached.getReaderName().equals(reader.getReaderName()) &&
								attached.getProductName().equals(reader.getProductName())){
							usbReader=attached;
							break;
						}
					}
				// The state is reset before the attempt, so a failure leaves the session
				// NOT_CONNECTED.
				m_statusConnection[sessionId - 1] = STATE_SESSION_NOT_CONNECTED;
				if(usbReader == null) {
					lastATR = null;
					lastError = GemErrors.GE_READER_NOT_CONNECTED;
				}
				else {
					try {
						usbReader.Open();
						lastATR = usbReader.ConnectCard(reader.getSlot(), (byte) 3);
						m_statusConnection[sessionId - 1] = STATE_SESSION_CONNECTED;
						return lastATR;
					}catch (SCException e) {
						e.printStackTrace();
						usbReader.Close();
						usbReader = null;
						// When there is an error code, two bytes 0x41 and that code come back in
						// place of an ATR. Callers must check for GE_CCID_COMMAND_FAILED to tell
						// this from a real ATR.
						if (e.getErrorCode() != null) {
							lastError = GemErrors.GE_CCID_COMMAND_FAILED;
							return new byte[]{0x41, e.getErrorCode()};
						} else {
							lastError = GemErrors.GE_UNKNOWN;
							return null;
						}
					}
				}
			}
			return null;
		}

		public boolean GemPCSC_Disconnect(int sessionId) throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				// Errors from disconnecting or closing are only logged. The reader is dropped
				// either way, and the method still returns true.
				if (usbReader != null) {
					try {
						usbReader.DisConnectCard();
						usbReader.Close();
					} catch (SCException e) {
						e.printStackTrace();
					}
					usbReader = null;
			    }
				m_statusConnection[sessionId - 1] = STATE_SESSION_NOT_CONNECTED;
				if (m_transaction == sessionId) {
					m_transaction = 0;
				}
				return true;
			}
			return false;
		}

		public boolean GemPCSC_IsConnected(int sessionId) throws RemoteException {
			lastError = GemErrors.GE_OK;
			// Reports the stored state only; the reader is not queried.
			return GemPCSC_CheckSessionID(sessionId)
					&& (m_statusConnection[sessionId - 1] == STATE_SESSION_CONNECTED);
		}

		public byte[] GemPCSC_Transmit(int sessionId, byte[] apduCommand)
				throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (!GemPCSC_CheckSessionID(sessionId))
				return null;
			byte[] apduResponse=null;
			try {
				// Without a reader and a present card, nothing is sent; the result is null with
				// GE_CARD_NOT_PRESENT.
				if (usbReader != null && usbReader.isCardPresent())
					apduResponse= usbReader.Transmit(apduCommand);
				else{
					lastError = GemErrors.GE_CARD_NOT_PRESENT;
				}
			} catch (SCException e) {
				// A card that must be disconnected gives 0x41 plus the code and leaves the session
				// NOT_CONNECTED; otherwise the result is 0x40 plus the code. Without a code, the
				// response stays null.
				if (e.getErrorCode() != null) {
					if (e.mustDisconnectCard()) {
						GemPCSC_Disconnect(sessionId);
						apduResponse= new byte[]{0x41, e.getErrorCode()};
					} else
						apduResponse= new byte[]{0x40, e.getErrorCode()};
				}
				e.printStackTrace();
				// Runs after the Disconnect above, which resets lastError, so the final code is
				// kept.
				if(apduResponse==null){
					lastError = GemErrors.GE_UNKNOWN;
				}
				else
					lastError = GemErrors.GE_CCID_COMMAND_FAILED;
			}
			return apduResponse;
		}

		// return true if the sessionId is valid
		private boolean GemPCSC_CheckSessionID(int sessionId) {
			lastError = GemErrors.GE_OK;
			// Any number from 1 to 16 passes, even one never handed out by Initialize. With
			// m_transaction=2, session 5 fails with GE_TRANSACTION_LOCKED.
			if (sessionId < 1 || sessionId > MAX_SESSION)
				lastError = GemErrors.GE_INVALID_SESSION_ID;
			else if (m_transaction == 0 || m_transaction == sessionId)
				return true;
			else
				lastError = GemErrors.GE_TRANSACTION_LOCKED;
			return false;
		}


		@Override
		public GemPCSC_StatusInfo GemPCSC_Status(int sessionId) throws RemoteException {
			lastError = GemErrors.GE_OK;
			if (GemPCSC_CheckSessionID(sessionId)) {
				if (usbReader == null) {
					lastError = GemErrors.GE_READER_NOT_CONNECTED;
				}else {
					try {
						// Combines the live slot status with the ATR saved by the last Connect.
						return new GemPCSC_StatusInfo(usbReader.GetSlotStatus(), lastATR);
					} catch (SCException e) {
						e.printStackTrace();
						lastError = GemErrors.GE_UNKNOWN;
					}
				}
			}
			return null;
		}
		
	};

}
