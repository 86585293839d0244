package com.welrotec.gempcsc;

/**
 * Codes are grouped by hundreds: 2xx transaction lock, 3xx sessions, 5xx card or reader, 6xx CCID.
 * 1000 covers anything unclassified.
 */
public class GemErrors {

    /**
     * Zero is the only success value.
     */
    public static final int GE_OK = 0;

    /**
     * The temporary locking of the reader for the application failed.
     */
    public static final int GE_TRANSACTION_LOCKED = 200;

    /**
     * The Session ID is not in the sessions list. 
     */
    public static final int GE_INVALID_SESSION_ID = 301;

    /**
     * The number of sessions is at its maximum.
     */
    public static final int GE_NO_SESSION_AVAILABLE = 302;

    /**
     * No smart card is present in the reader.
     */
    public static final int GE_CARD_NOT_PRESENT = 500;

    /**
     * The reader is not connected.
     */
    public static final int GE_READER_NOT_CONNECTED = 501;

    /**
     * A CCID command to the reader failed.
     */
    public static final int GE_CCID_COMMAND_FAILED = 600;

    /**
     * Unknown error.
     */
    public static final int GE_UNKNOWN = 1000;

}
