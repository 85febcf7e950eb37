// Stands for the dfu daemon (vendor/bin/dfu) and the BT module it flashes: the AT#DFU request on /data/bluesoleil/virtual_tty, answered with DS/DP/DC/DF events.
package com.tallenix.android.hkserver.host.dfu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens on the filesystem unix socket with the JDK's own unix sockets. One client at a time
 * sends {@code AT#DFU} + isCmp(2 hex) rate(8) parity(2) bcspParity(2), then the file path and the
 * port, each as a 4-hex-digit length and its escaped bytes, then CRLF. The daemon reads the file,
 * writes it to the module block by block and sends each event with a 0 after it: {@code DS0001}
 * when it starts, {@code DP0001<pp>} (percent, 2 hex digits) after each block, {@code DC0001} at
 * the end, or {@code DF0001} when the request is malformed or the file cannot be read. The compare
 * flag and the serial settings are kept as received; they change nothing here.
 */
public class DfuDaemon {
    public static final String SOCKET = "/data/bluesoleil/virtual_tty";
    private static final int DFU_TYPE = 1;
    private static final int BLOCKS = 10;

    private final File mSocket;
    private final List<File> mMadeDirs = new ArrayList<>();
    private ServerSocketChannel mServer;
    private Thread mThread;

    private volatile byte[] mModuleFirmware;
    private volatile String mLastPath;
    private volatile String mLastPort;
    private volatile int mLastCompare = -1;

    public DfuDaemon() {
        this(SOCKET);
    }

    public DfuDaemon(String socketPath) {
        mSocket = new File(socketPath);
    }

    /** Makes the socket's folders that are missing (removed again by stop) and starts listening. */
    public synchronized void start() throws IOException {
        List<File> missing = new ArrayList<>();
        for (File d = mSocket.getParentFile(); d != null && !d.exists(); d = d.getParentFile()) {
            missing.add(0, d);
        }
        for (File d : missing) {
            if (!d.mkdir()) {
                throw new IOException("cannot make " + d);
            }
            mMadeDirs.add(0, d);
        }
        Files.deleteIfExists(mSocket.toPath());
        mServer = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
        mServer.bind(UnixDomainSocketAddress.of(mSocket.toPath()));
        mThread = new Thread(this::acceptLoop, "dfu");
        mThread.setDaemon(true);
        mThread.start();
    }

    public synchronized void stop() throws IOException {
        if (mServer != null) {
            mServer.close();
            mServer = null;
        }
        Files.deleteIfExists(mSocket.toPath());
        for (File d : mMadeDirs) {
            d.delete();
        }
        mMadeDirs.clear();
    }

    /**
     * The daemon as the handle that Runtime.exec("vendor/bin/dfu") gives on the unit: running while
     * it listens; destroy stops it. IvtUpdate only keeps it.
     */
    public Process process() {
        return new Process() {
            @Override public OutputStream getOutputStream() { return OutputStream.nullOutputStream(); }
            @Override public InputStream getInputStream() { return InputStream.nullInputStream(); }
            @Override public InputStream getErrorStream() { return InputStream.nullInputStream(); }
            @Override public int waitFor() throws InterruptedException { mThread.join(); return 0; }
            @Override public int exitValue() {
                if (mThread.isAlive()) {
                    throw new IllegalThreadStateException("running");
                }
                return 0;
            }
            @Override public void destroy() {
                try {
                    stop();
                } catch (IOException e) {
                    // already gone
                }
            }
        };
    }

    /**
     * A client end of the socket with the two streams LocalSocket would give (Robolectric's
     * LocalSocket makes no socket). The streams do not share a lock, so one thread can block in
     * read while another writes.
     */
    public static final class Link {
        public final InputStream in;
        public final OutputStream out;

        public Link(String path) throws IOException {
            SocketChannel c = SocketChannel.open(UnixDomainSocketAddress.of(path));
            in = new InputStream() {
                @Override public int read() throws IOException {
                    byte[] one = new byte[1];
                    return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
                }
                @Override public int read(byte[] b, int off, int len) throws IOException {
                    return c.read(ByteBuffer.wrap(b, off, len));
                }
                @Override public void close() throws IOException {
                    c.close();
                }
            };
            out = new OutputStream() {
                @Override public void write(int b) throws IOException {
                    write(new byte[] {(byte) b}, 0, 1);
                }
                @Override public void write(byte[] b, int off, int len) throws IOException {
                    ByteBuffer buf = ByteBuffer.wrap(b, off, len);
                    while (buf.hasRemaining()) {
                        c.write(buf);
                    }
                }
            };
        }
    }

    /** The firmware the module holds after the last finished download, or null. */
    public byte[] getModuleFirmware() {
        return mModuleFirmware;
    }

    public String getLastPath() {
        return mLastPath;
    }

    public String getLastPort() {
        return mLastPort;
    }

    public int getLastCompare() {
        return mLastCompare;
    }

    private void acceptLoop() {
        ServerSocketChannel server = mServer;
        while (server.isOpen()) {
            try (SocketChannel c = server.accept()) {
                serve(c);
            } catch (IOException e) {
                // closed by stop, or the client went away
            }
        }
    }

    private void serve(SocketChannel c) throws IOException {
        ByteArrayOutputStream req = new ByteArrayOutputStream();
        ByteBuffer b = ByteBuffer.allocate(512);
        while (c.read(b) >= 0) {
            req.write(b.array(), 0, b.position());
            b.clear();
            byte[] r = req.toByteArray();
            int end = indexOfCrLf(r);
            if (end >= 0) {
                handle(c, r, end);
                req.reset();
                req.write(r, end + 2, r.length - end - 2);
            }
        }
    }

    private void handle(SocketChannel c, byte[] r, int end) throws IOException {
        byte[][] values = new byte[2][];
        String head = new String(r, 0, Math.min(20, end), StandardCharsets.US_ASCII);
        int pos = 20;
        boolean ok = end >= 20 && head.startsWith("AT#DFU") && isHex(head.substring(6));
        for (int i = 0; ok && i < values.length; i++) {
            ok = pos + 4 <= end && isHex(new String(r, pos, 4, StandardCharsets.US_ASCII));
            if (ok) {
                int len = Integer.parseInt(new String(r, pos, 4, StandardCharsets.US_ASCII), 16);
                pos += 4;
                ok = pos + len <= end;
                if (ok) {
                    values[i] = unescape(r, pos, len);
                    pos += len;
                }
            }
        }
        if (!ok || pos != end) {
            send(c, "DF", -1);
            return;
        }
        mLastCompare = Integer.parseInt(head.substring(6, 8), 16);
        mLastPath = new String(values[0], StandardCharsets.UTF_8);
        mLastPort = new String(values[1], StandardCharsets.UTF_8);
        File f = new File(mLastPath);
        if (mLastPort.isEmpty() || !f.isFile() || !f.canRead() || f.length() == 0) {
            send(c, "DF", -1);
            return;
        }
        byte[] file = Files.readAllBytes(f.toPath());
        send(c, "DS", -1);
        ByteArrayOutputStream module = new ByteArrayOutputStream();
        int block = (file.length + BLOCKS - 1) / BLOCKS;
        for (int off = 0; off < file.length; off += block) {
            module.write(file, off, Math.min(block, file.length - off));
            send(c, "DP", module.size() * 100 / file.length);
        }
        mModuleFirmware = module.toByteArray();
        send(c, "DC", -1);
    }

    private static void send(SocketChannel c, String tag, int progress) throws IOException {
        String ev = tag + String.format("%04X", DFU_TYPE) + (progress >= 0 ? String.format("%02X", progress) : "");
        byte[] e = ev.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer out = ByteBuffer.allocate(e.length + 1);
        out.put(e).put((byte) 0).flip();
        while (out.hasRemaining()) {
            c.write(out);
        }
    }

    private static int indexOfCrLf(byte[] r) {
        for (int i = 0; i + 1 < r.length; i++) {
            if (r[i] == '\r' && r[i + 1] == '\n') {
                return i;
            }
        }
        return -1;
    }

    private static boolean isHex(String s) {
        return s.matches("[0-9A-Fa-f]+");
    }

    /** Undoes the escaping: DC DD is 0, DC DE is CR, DC DF is LF, DC DC is DC. */
    private static byte[] unescape(byte[] r, int off, int len) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = off; i < off + len; i++) {
            if (r[i] == (byte) 0xDC && i + 1 < off + len) {
                i++;
                out.write(r[i] == (byte) 0xDD ? 0 : r[i] == (byte) 0xDE ? '\r' : r[i] == (byte) 0xDF ? '\n' : r[i]);
            } else {
                out.write(r[i]);
            }
        }
        return out.toByteArray();
    }
}
