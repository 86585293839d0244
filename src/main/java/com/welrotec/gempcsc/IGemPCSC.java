package com.welrotec.gempcsc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface. Stub dispatches incoming calls in the service, and Proxy marshals calls from a
 * client. Both must agree on the transaction codes and the exact order of parcel fields.
 */
public interface IGemPCSC extends IInterface {

	/**
	 * This function initializes the system's resources for the
	 * GemPCSC Library and establishes a context for the current service user.
	 * Don't call GemPCSC_Initialize more than once during the process lifetime.
	 * @return
	 * Session ID of the initialized lib
	 * @throws RemoteException
	 */
	public int GemPCSC_Initialize() throws RemoteException;

	/**
	 * This function should be called in order to free memory allocated by the service.
	 * Don't call GemPCSC_Finalize more than once before process is killed.
	 * @param sessionId
	 * Session ID returned by GemPCSC_Initialize
	 * @throws RemoteException
	 */
	public void GemPCSC_Finalize(int sessionId) throws RemoteException;

    /**
     * This function returns the last error on occurred for the current client
     * If this function is not called immediately after the function in error,
     * then this information may be overwritten.
     * @return
     * An integer representing the last generated error code
     * @throws RemoteException
     */
    public int GemPCSC_GetLastError() throws RemoteException;
	
	/**
	 * This function waits until it is allowed to use a reader
	 * @param SessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * true if successful, otherwise false
	 * @throws RemoteException
	 */
	public boolean GemPCSC_BeginTransaction(int SessionID) throws RemoteException;
	
	/**
	 * This function signals that the reader can be used for other commands without processing a command.
	 * @param SessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * true if successful, otherwise false
	 * @throws RemoteException
	 */
	public boolean GemPCSC_EndTransaction(int SessionID) throws RemoteException;

	/**
	 * This function lists all readers currently recorded by the application. 
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * Array of reader structure available
	 * @throws RemoteException
	 */
	public GemPCSC_Reader[] GemPCSC_ListReaders(int iSessionID) throws RemoteException;
	
	/**
	 * This function indicates whether the smart card inserted in a reader is available.
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * true if successful, otherwise false
	 * @throws RemoteException
	 */
	public boolean GemPCSC_IsCardPresent(int iSessionID) throws RemoteException;
	
	/**
	 * This function establishes a connection to a smart card contained by a specific reader.
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @param Reader
	 * The reader that contains the card 
	 * @return
	 * array of byte: response from Connect command
	 * @throws RemoteException
	 */
	public byte[] GemPCSC_Connect(int iSessionID, GemPCSC_Reader Reader) throws RemoteException;
	
	/**
	 * This function terminates a connection previously opened with a smart card.
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * true if successful, otherwise false
	 * @throws RemoteException
	 */
	public boolean GemPCSC_Disconnect(int iSessionID) throws RemoteException;
	
	/**
	 * This function verifies whether the smart card is connected.
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * true if successful, otherwise false
	 * @throws RemoteException
	 */
	public boolean GemPCSC_IsConnected(int iSessionID) throws RemoteException;

	/**
	 * This function sends an APDU command to the smart card contained by the reader.
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @param pApduIn
	 * Buffer containing an APDU request
	 * @return
	 * Response returned from the card
	 * @throws RemoteException
	 */
	byte[] GemPCSC_Transmit(int iSessionID, byte[] pApduIn) throws RemoteException;
	
	/**
	 * This function gets the current reader status. 
	 * @param iSessionID
	 * Session ID returned by GemPCSC_Initialize
	 * @return
	 * GemPCSC_StatusInfo : the status information object
	 * @throws RemoteException
	 */
	GemPCSC_StatusInfo GemPCSC_Status(int iSessionID) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IGemPCSC {

		/**
		 * Every Proxy call writes this as its interface token, and every Stub case checks it. A
		 * peer using a different string gets a SecurityException from enforceInterface.
		 */
		private static final String DESCRIPTOR = "com.welrotec.gempcsc.IGemPCSC";
		
		public Stub() {
			// Registering this object lets queryLocalInterface return it to callers in the same
			// process.
			this.attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns null for a null binder. Otherwise it returns either the local object itself or a
		 * Proxy around a remote binder.
		 */
		public static IGemPCSC asInterface(IBinder od) {
			if(od == null)
				return null;
			
			// In the same process the Stub is returned directly, so calls run without any
			// parceling.
			IInterface p = od.queryLocalInterface(DESCRIPTOR);
			if((p != null) && (p instanceof IGemPCSC))
				return (IGemPCSC)p;
			// A remote binder is wrapped so that each call is marshalled through transact.
			return new Proxy(od);
		}
		
		@Override
		public IBinder asBinder() {
			return this;
		}

		/**
		 * Codes are positional offsets from FIRST_CALL_TRANSACTION. Renumbering or inserting one
		 * changes the protocol for any peer built separately.
		 */
		static final int TRANSACTION_GemPCSC_Initialize = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_GemPCSC_Finalize = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_GemPCSC_GetLastError = IBinder.FIRST_CALL_TRANSACTION + 2;
		
		static final int TRANSACTION_GemPCSC_BeginTransaction = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_GemPCSC_EndTransaction = IBinder.FIRST_CALL_TRANSACTION + 4;
		
		static final int TRANSACTION_GemPCSC_ListReaders = IBinder.FIRST_CALL_TRANSACTION + 5;
		static final int TRANSACTION_GemPCSC_IsCardPresent = IBinder.FIRST_CALL_TRANSACTION + 6;
		
		static final int TRANSACTION_GemPCSC_Connect = IBinder.FIRST_CALL_TRANSACTION + 7;
		static final int TRANSACTION_GemPCSC_Disconnect = IBinder.FIRST_CALL_TRANSACTION + 8;
		static final int TRANSACTION_GemPCSC_IsConnected = IBinder.FIRST_CALL_TRANSACTION + 9;
		static final int TRANSACTION_GemPCSC_Transmit = IBinder.FIRST_CALL_TRANSACTION + 10;
		
		static final int TRANSACTION_GemPCSC_Status = IBinder.FIRST_CALL_TRANSACTION + 11;
		
		/**
		 * Runs on a binder thread of the service process, so implementations may be entered
		 * concurrently by several clients.
		 */
		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch(code) {
	        // Framework query for the interface name; it carries no token to check.
	        case INTERFACE_TRANSACTION: {
	            reply.writeString(DESCRIPTOR);
	            return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Initialize: {
	        	// Throws SecurityException when the caller's token differs from DESCRIPTOR, before
	        	// any argument is read.
	        	data.enforceInterface(DESCRIPTOR);  
	        	int _result = this.GemPCSC_Initialize();  
	        	// The no-exception header must come before the result, because Proxy calls
	        	// readException before reading any value.
	        	reply.writeNoException();  
	        	reply.writeInt(_result);  
	        	return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Finalize: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt();  
                this.GemPCSC_Finalize(_arg0);  
                reply.writeNoException();  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_GetLastError: {
	        	data.enforceInterface(DESCRIPTOR);  
	        	int _result = this.GemPCSC_GetLastError();  
	        	reply.writeNoException();  
	        	reply.writeInt(_result);  
	        	return true;
	        }
	        
	        case TRANSACTION_GemPCSC_BeginTransaction: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt(); 
	        	boolean _result = this.GemPCSC_BeginTransaction(_arg0);
	        	reply.writeNoException();  
                // Booleans travel as int 1 or 0. Proxy treats any nonzero value as true.
                reply.writeInt(_result ? 1 : 0);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_EndTransaction: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt(); 
	        	boolean _result = this.GemPCSC_EndTransaction(_arg0);
	        	reply.writeNoException();  
                reply.writeInt(_result ? 1 : 0);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_ListReaders: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt(); 
	        	GemPCSC_Reader[] _result = GemPCSC_ListReaders(_arg0);  
                reply.writeNoException();  
                // A null array is written as length -1, and the Proxy's createTypedArray turns
                // that back into null.
                reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                return true;	        	
	        }
	        
	        case TRANSACTION_GemPCSC_IsCardPresent: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt(); 
	        	boolean _result = this.GemPCSC_IsCardPresent(_arg0);
	        	reply.writeNoException();  
                reply.writeInt(_result ? 1 : 0);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Connect: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt();
	        	GemPCSC_Reader _arg1;   
	        	// Nullable argument: a leading int of 1 means a reader follows and 0 means null.
	        	// This must match the flag the Proxy writes.
	        	if (0!=data.readInt()) {  
	        		_arg1 = GemPCSC_Reader.CREATOR.createFromParcel(data);   
	        	} else {   
	        		_arg1 = null;  
	        	}
	        	byte[] _result = this.GemPCSC_Connect(_arg0, _arg1);  
                reply.writeNoException();  
                // A null result is written as length -1 and reaches the client as null.
                reply.writeByteArray(_result);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Disconnect: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt();
	        	boolean _result = this.GemPCSC_Disconnect(_arg0);
	        	reply.writeNoException();  
                reply.writeInt(_result ? 1 : 0);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_IsConnected: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt();
	        	boolean _result = this.GemPCSC_IsConnected(_arg0);
	        	reply.writeNoException();  
                reply.writeInt(_result ? 1 : 0);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Transmit: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt();
	        	byte[] _arg1;   
            	// Yields null when the client passed a null array.
            	_arg1 = data.createByteArray();
	        	byte[] _result = this.GemPCSC_Transmit(_arg0, _arg1);  
                reply.writeNoException();  
                reply.writeByteArray(_result);  
                return true;
	        }
	        
	        case TRANSACTION_GemPCSC_Status: {
	        	data.enforceInterface(DESCRIPTOR);
	        	int _arg0;   
	        	_arg0 = data.readInt(); 
	        	GemPCSC_StatusInfo _result = GemPCSC_Status(_arg0);
	        	reply.writeNoException();
	        	// Same presence flag as for arguments: 1 followed by the object, or 0 for null.
	        	if (_result != null) {
	                reply.writeInt(1);
	                _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
	            } else {
	                reply.writeInt(0);
	            }
                return true;
	        }
			}
			
			// Codes not handled above fall back to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
		
		private static class Proxy implements IGemPCSC {

        /**
         * Never null, because asInterface builds a Proxy only for a non-null binder.
         */
        private IBinder mRemote;

        Proxy(IBinder remote) {
        	mRemote = remote;
        }
        
        @Override
        public IBinder asBinder() {
        	return mRemote;
        }
        
        public String getInterfaceDescriptor() {
        	return DESCRIPTOR;
        }
        
        @Override
		public int GemPCSC_Initialize() throws RemoteException {
        	// Both parcels come from a shared pool. The finally block returns them even when
        	// transact or readException throws, so neither may be used after the call returns.
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                // Flags 0 make the call synchronous: it blocks until the service has filled
                // _reply.
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Initialize, _data, _reply, 0);  
                // Rethrows an exception reported by the service before any result field is read.
                // The read order must mirror the writes in onTransact.
                _reply.readException();  
                _result = _reply.readInt();  
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
		public void GemPCSC_Finalize(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                // No result follows, but readException still surfaces a failure raised by the
                // service.
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Finalize, _data, _reply, 0);  
                _reply.readException();
            }finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        }
        @Override
        public int GemPCSC_GetLastError() throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            int _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_GetLastError, _data, _reply, 0);  
                _reply.readException();  
                _result = _reply.readInt();  
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        } 
        @Override
        public boolean GemPCSC_BeginTransaction(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_BeginTransaction, _data, _reply, 0);
                _reply.readException();  
                // Any nonzero int is taken as true.
                _result = (_reply.readInt() != 0);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public boolean GemPCSC_EndTransaction(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_EndTransaction, _data, _reply, 0);
                _reply.readException();
                _result = (_reply.readInt() != 0);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public GemPCSC_Reader[] GemPCSC_ListReaders(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            GemPCSC_Reader[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_ListReaders, _data, _reply, 0);
                _reply.readException();
                // Null when the service returned a null array.
                _result = _reply.createTypedArray(GemPCSC_Reader.CREATOR);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public boolean GemPCSC_IsCardPresent(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_IsCardPresent, _data, _reply, 0);
                _reply.readException();
                _result = (_reply.readInt() != 0);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public byte[] GemPCSC_Connect(int sessionId, GemPCSC_Reader reader) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                // Presence flag ahead of the reader, matching what the Stub reads.
                if (reader != null) {
                	_data.writeInt(1);
                	// Flags 0 because the reader is an argument, not a return value.
                	reader.writeToParcel(_data, 0);
                } else {
                	_data.writeInt(0);
                }
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Connect, _data, _reply, 0);
                _reply.readException();
                // Null when the service returned null.
                _result = _reply.createByteArray();
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public boolean GemPCSC_Disconnect(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Disconnect, _data, _reply, 0);
                _reply.readException();
                _result = (_reply.readInt() != 0);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public boolean GemPCSC_IsConnected(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            boolean _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_IsConnected, _data, _reply, 0);
                _reply.readException();
                _result = (_reply.readInt() != 0);
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public byte[] GemPCSC_Transmit(int sessionId, byte[] apduCommand) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            byte[] _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                // A null command is sent as length -1, and the Stub receives it as null.
                _data.writeByteArray(apduCommand);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Transmit, _data, _reply, 0);
                _reply.readException();
                _result = _reply.createByteArray();
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }
        @Override
        public GemPCSC_StatusInfo GemPCSC_Status(int sessionId) throws RemoteException {
        	Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();
            GemPCSC_StatusInfo _result;
            try {
                _data.writeInterfaceToken(DESCRIPTOR);
                _data.writeInt(sessionId);
                mRemote.transact(Stub.TRANSACTION_GemPCSC_Status, _data, _reply, 0);
                _reply.readException();
                // A flag of 0 means the service returned no status. Nothing further is read in
                // that case.
                if(0!=_reply.readInt()) {
                	_result = GemPCSC_StatusInfo.CREATOR.createFromParcel(_reply);
                } else {
                	_result = null;
                }
            } finally {   
            	_reply.recycle();   
            	_data.recycle();  
            }  
        	return _result;
        }		
		}		
	}	
}
