/*
 * Drives a firmware update through a filesystem-namespace local socket. The constructor posts a
 * connect 100 ms later on the calling thread's Handler, so it must run on a thread with a Looper;
 * a successful connect opens both streams and starts a reader thread running run(). startDfu
 * writes one frame: the settings formatted into CMD_DFU, then the file path and port name, each
 * escaped and led by a four-hex-digit length, then CRLF. The reader splits incoming bytes at 0
 * separators for EventParser, whose callbacks this class forwards to any registered EventCallback.
 */
package com.galsadex.dfu;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DfuTool implements Runnable, EventCallback {

    private static final String TAG = DfuTool.class.getSimpleName();
    private static final boolean DBG = true;
    
    /**
     * Reads fill at most this many bytes; the buffer has one more byte so a 0 can always be
     * written at index bytes.
     */
    private final int READ_BUFFER_SIZE = 1023;

    private static final String SERVICE_ADDRESS = "/data/bluesoleil/virtual_tty";
    /**
     * This is the loop condition of run(). It is static, so every instance reads and writes the
     * same flag; it is volatile, as it is written on one thread and read on another.
     */
    private static volatile boolean mServerConnected;
    private EventCallback mEventCallback;

    /* local socket */
    private LocalSocket mSocket;
    private LocalSocketAddress mAddress;
    private InputStream mIS;
    private OutputStream mOS;
    private Thread mEventThread;

    /**
     * Bytes of the path and port name strings from setFile and setPort, not file contents;
     * startDfu sends nothing while either is null.
     */
    private byte[] file;
    private byte[] port;
    /**
     * Each of these four is formatted into CMD_DFU as fixed-width hex: isCmp and the parities as
     * two digits, rate as eight.
     */
    private int isCmp = 0;
    private int rate = 115200;
    private int parity = 0;
    private int bcspParity = 2;
    /** No Parity. */
    public static final int NONE_PARITY = 0;
    /** Even Parity. */
    public static final int EVEN_PARITY = 2;

    private EventParser mParser;

    public DfuTool() {
        mSocket = new LocalSocket();
        mAddress = new LocalSocketAddress(SERVICE_ADDRESS, LocalSocketAddress.Namespace.FILESYSTEM);
        // The shared flag is cleared here, before the delayed connect can set it.
        new Handler().postDelayed(connect, 100);
        mServerConnected = false;
        
        mParser = new EventParser();
    }

    public void registerCallback(EventCallback cb) {
        mEventCallback = cb;
    }

    public void unRegisterCallback() {
        mEventCallback = null;
    }

    private Runnable connect = new Runnable() {

        @Override
        public void run() {
            Log.d(TAG, "mSocket connect");
            // Does nothing when the socket is already connected; a failed connect is only logged
            // and is not retried.
            if (!mSocket.isConnected()) {
                try {
                    mSocket.connect(mAddress);
                    mIS = mSocket.getInputStream();  
                    mOS = mSocket.getOutputStream();
                    // The flag must be true before the thread starts, or run() finds its loop
                    // condition false and returns at once.
                    mServerConnected = true;
                    startEventProcessThread();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "connect error");
                }
            }
        }
    };

    /**
     * Clearing the shared flag ends the reader loop at its next check; a close failure is only
     * logged.
     */
    public void close() {
        mServerConnected = false;
        Log.d(TAG, "mSocket close");
        try {
            mSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setFile(String filePath) {
        file = filePath.getBytes();
    }

    public void setPort(String portName) {
        port = portName.getBytes();
    }

    public void setIsCompared(boolean isCmp) {
        this.isCmp = isCmp ? 1 : 0;
    }

    /**
     * Sent as eight hex digits; the default 115200 becomes 0001C200.
     */
    public void setBaudRate(int rate) {
        this.rate = rate;
    }

    public void setParity(int parity) {
        this.parity = parity;
    }

    public void setBcspParity(int bcspParity) {
        this.bcspParity = bcspParity;
    }

    /**
     * Returns without sending if path or port is unset; a failed write is only logged. With
     * defaults the command part is AT#DFU000001C2000002: 00, 0001C200, 00, 02.
     */
    public void startDfu() {
        if ((file == null) || (port == null)) {
            return;
        }
        byte[] cmdBytes = String.format(Constants.CMD_DFU, isCmp, rate, parity, bcspParity).getBytes();

        byte[][] data = new byte[2][];
        data[0] = file;
        data[1] = port;
        buildAndSendVariableCommand(data, cmdBytes);
    }

    private boolean sendData(byte[] data) {
        if (invoke(data) == false) {
            return false;
        }
        return true;
    }

    /**
     * Returns false when the socket has not connected yet, so mOS is still null, or when the write
     * throws.
     */
    private boolean invoke(byte[] data) {
        Log.d(TAG, "mOS write");
        if (mOS != null) {
            try {
                mOS.write(data);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "mOS write error");
                return false;
            }
        } else {
            Log.e(TAG, "mOS not connected");
            return false;
        }
        return true;
    }

    private void startEventProcessThread() {
        mEventThread = new Thread(this);
        mEventThread.setName(TAG);
        mEventThread.start();
    }

    @Override
    public void run() {
        byte[]  buffer = new byte[READ_BUFFER_SIZE + 1];
        int bytes;
        // Number of bytes at the front of buffer held over from the last pass; the next read
        // appends after them.
        int offset = 0;
        
        while (mServerConnected) {
            if (mIS == null) {
                continue;
            }
            
            try {
                int toReadBytes = READ_BUFFER_SIZE - offset;
                bytes = mIS.read(buffer, offset, toReadBytes);

                // A negative count means end of stream; the loop sleeps 500 ms and reads again
                // instead of exiting.
                if (bytes < 0) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }

                bytes += offset;
                offset = 0;
                int remainBytes = 0;
                int remainPos = 0;
                // A full buffer may end inside an event, so the backward search from index 1022
                // finds the last 0 and only bytes before it are parsed. If that 0 is at 1000,
                // bytes becomes 1000 and the 22 bytes at 1001 to 1022 are kept; with no 0 above
                // index 0 all 1023 bytes are parsed.
                if (bytes == READ_BUFFER_SIZE) {
                    /* buffer is full, so we only parse before the tail */
                    if (DBG) log("Buffer is full after read[" + toReadBytes + "]" +
                            " bytes(remain " + (bytes - toReadBytes) + " bytes in buffer before read). " +
                            "should keep the tail part.");
                    for (int i = READ_BUFFER_SIZE - 1; i > 0; i--) {
                        if (buffer[i] == 0) {
                            /* keep the part after the last 0 for the next read */
                            if (DBG) log("tail position:" + i);
                            remainBytes = READ_BUFFER_SIZE - 1 - i;
                            remainPos = i;
                            bytes = i;
                            break;
                        }
                    }
                }

                if (bytes > 0) {
                    /* make sure it's ended properly */
                    buffer[bytes] = 0;

                    /* we have received some events */
                    int pos = processEvent(buffer, bytes);

                    /* check if it's fully processed */
                    for (int i = pos; (i < bytes) && (buffer[i] != 0); i++) {
                        buffer[offset++] = buffer[i];
                    }
                }

                // The kept tail moves to the front after any held-over bytes, so the next read
                // appends to it and can finish the cut event.
                if (remainBytes > 0) {
                    System.arraycopy(buffer, remainPos + 1,
                            buffer, offset, remainBytes);
                    offset += remainBytes;
                }

            } catch (IOException e) {
                e.printStackTrace();
                break;
            }
        }
    }
    
    /**
     * Feeds events to the parser one after another and skips the 0 separators between them. An
     * event no tag matches is skipped up to its 0. The returned offset is the index where parsing
     * stopped.
     */
    private int processEvent(byte[] buffer, int nBytes) {
        if (DBG) log("processEvent[" + nBytes + "]:" + new String(buffer, 0, nBytes));
        int pos;
        int offset = 0;
        while (offset < nBytes) {
            if (mParser != null) {
                // The parser gets the absolute start and the bytes left, and returns an absolute
                // index past the event; a match gives at least 2, since the tag alone is two
                // bytes.
                pos = mParser.processEvent(buffer, offset, nBytes - offset, this);
                if (pos > 0) {
                    offset = pos;
                } else {
                    /* no tag matches: skip this event up to its 0 */
                    while (offset < nBytes && buffer[offset] != 0) offset++;
                }
            }
            
            /* jump over the 0 */
            while (offset < nBytes) {
                // Runs of 0 bytes are skipped together, so events may be separated by one or more
                // 0s.
                if (buffer[offset] == 0) {
                    offset++;
                } else {
                    break;
                }
            }
        }

        return offset;
    }

    private static final byte[] TERMINATOR_BYTES = "\r\n".getBytes();
    
    /**
     * The frame is cmdBytes, then for each field a four-hex-digit length and the escaped bytes,
     * then CRLF. A null field still gets 0000 and no bytes; a port named abc adds 0003abc.
     */
    private void buildAndSendVariableCommand(byte[][] val, byte[] cmdBytes) {
        int totalLen = cmdBytes.length + TERMINATOR_BYTES.length;
        byte[][] data = new byte[val.length][];
        for (int i = 0; i < val.length; i++) {
            totalLen += 4;
            if (val[i] != null) {
                // Escaping turns each 0, CR, LF or 0xDC byte into two bytes, and the length prefix
                // counts the escaped size.
                data[i] = Utils.rawBytesConvertToStringBytes(val[i]);
                totalLen += data[i].length;
            }
        }
        byte[] result = new byte[totalLen];
        int offset = 0;
        System.arraycopy(cmdBytes, 0, result, offset, cmdBytes.length);
        offset += cmdBytes.length;
        for (int i = 0; i < data.length; i++) {
            int dlen = 0;
            if (data[i] != null) {
                dlen = data[i].length;
            }
            
            byte[] lenBytes = String.format("%04X", dlen).getBytes();
            System.arraycopy(lenBytes, 0, result, offset, lenBytes.length);
            offset += lenBytes.length;
            if (data[i] != null) {
                System.arraycopy(data[i], 0, result, offset, data[i].length);
                offset += data[i].length;
            }
        }
        System.arraycopy(TERMINATOR_BYTES, 0, result, offset, TERMINATOR_BYTES.length);
        sendData(result);
    }

    /**
     * Called by EventParser on the reader thread, not on the Handler's thread; each of these four
     * passes the event on only while a callback is registered.
     */
    @Override
    public void onDfuUpdateStart(int dfuType) {
        if (mEventCallback != null) {
            mEventCallback.onDfuUpdateStart(dfuType);
        }
    }

    @Override
    public void onDfuUpdateProgress(int dfuType, int progress) {
        if (mEventCallback != null) {
            mEventCallback.onDfuUpdateProgress(dfuType, progress);
        }
    }

    @Override
    public void onDfuUpdateComplete(int dfuType) {
        if (mEventCallback != null) {
            mEventCallback.onDfuUpdateComplete(dfuType);
        }
    }

    @Override
    public void onDfuUpdateFail(int dfuType) {
        if (mEventCallback != null) {
            mEventCallback.onDfuUpdateFail(dfuType);
        }
    }

    private static void log(String s) {
        Log.d(TAG, s);
    }
}
