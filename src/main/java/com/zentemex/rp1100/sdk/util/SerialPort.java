/*
 * Wraps a serial port descriptor from the rp1100_sdk_native library. The constructor opens the
 * port and keeps the descriptor in mFd, and each public method checks its arguments before passing
 * them to a private native call. A negative mFd marks a port that is closed or was never opened,
 * and every public I/O method then returns that value without calling native code. After close()
 * this is -1.
 */
package com.zentemex.rp1100.sdk.util;

import java.io.IOException;

public class SerialPort {

    static {
        // The library loads when the class is initialised, before any native method here can run.
        System.loadLibrary("rp1100_sdk_native");
    }

    protected int mFd = -1;

    /**
     * Leaves mFd at -1, so a subclass must call open itself before any I/O succeeds.
     */
    protected SerialPort() {}

    public SerialPort(String port, int baudrate) throws IOException {
        // A negative result from open is shown in the exception message, so no instance is built
        // with a failed descriptor.
        mFd = open(port, baudrate);
        if (mFd < 0)
            throw new IOException("Error " + mFd + " opening " + port);
    }

    protected native int open(String port, int baudrate);

    private native int close(int fd);

    private native int write(int fd, byte[] buff, int count);

    private native int read(int fd, byte[] buff, int count, int timeout_ms);

    private native int readFrom(int fd, byte[] buff, int from, int count, int timeout_ms);

    private native int readln(int fd, byte[] buff, int count, int timeout_ms);

    public native String version();

    public int close() {
        if (mFd < 0)
            return mFd;

        close(mFd);
        // Marking the port closed makes a second close() return -1 instead of closing the same
        // descriptor again.
        mFd = -1;
        return 0;
    }

    public int write(byte[] buff, int count) {
        if (mFd < 0)
            return mFd;

        if (buff == null)
            throw new IllegalArgumentException("Write Buffer cannot be null");
        if (count < 0)
            throw new IllegalArgumentException("Write count cannot be negative");

        return write(mFd, buff, count);
    }

    public int read(byte[] buff, int count, int timeout_ms) {
        if (mFd < 0)
            return mFd;

        if (buff == null)
            throw new IllegalArgumentException("Read Buffer cannot be null");
        if (count < 0)
            throw new IllegalArgumentException("Read count cannot be negative");

        return read(mFd, buff, count, timeout_ms);
    }

    /**
     * The from offset goes to readFrom together with the buffer. Only negative values are rejected
     * here.
     */
    public int read(byte[] buff, int from, int count, int timeout_ms) {
        if (mFd < 0)
            return mFd;

        if (buff == null)
            throw new IllegalArgumentException("Read Buffer cannot be null");
        if (count < 0)
            throw new IllegalArgumentException("Read count cannot be negative");
        if (from < 0)
            throw new IllegalArgumentException("from arg cannot be negative");

        return readFrom(mFd, buff, from, count, timeout_ms);
    }

    public int readln(byte[] buff, int count, int timeout_ms) {
        if (mFd < 0)
            return mFd;

        if (buff == null)
            throw new IllegalArgumentException("Read Buffer cannot be null");
        if (count < 0)
            throw new IllegalArgumentException("Read count cannot be negative");

        return readln(mFd, buff, count, timeout_ms);
    }

}
