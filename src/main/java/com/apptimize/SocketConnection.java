/*
 * A websocket client over a plain or TLS socket. open starts a daemon thread with
 * ConnectionRunnable. connect opens the socket, sends the HTTP upgrade, checks the server's accept
 * hash, calls onOpen, and then blocks in readFrames. readFrames reassembles messages for the
 * callback until a close frame or an exception ends it. Outgoing frames from send, ping replies
 * and close all pass through one single-threaded writer, so they go out in the order they were
 * queued. The socket field is shared between the connecting thread and close under lock.
 */
package com.apptimize;

import android.util.Base64;
import android.util.Pair;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocketFactory;

// RFC 6455 websocket client connection: handshake and frames read on ConnectionRunnable's thread,
// frames written by FrameWriteTask on a writer thread; everything is reported to the callback.
class SocketConnection {
    static final String TAG = SocketConnection.class.getSimpleName();
    private static final String ACCEPT_GUID = "258EAFA5-E914-47DA-95CA-C5AB0DC85B11";
    /**
     * Frame opcodes; any other value read from the server ends the read loop with a
     * ProtocolException.
     */
    private static final int OP_CONTINUATION = 0, OP_TEXT = 1, OP_BINARY = 2, OP_CLOSE = 8, OP_PING = 9, OP_PONG = 10;

    final Object lock = new Object();
    final SocketCallback callback;
    /**
     * Null before connect has created the socket, and null again once close has taken it.
     */
    Socket socket;
    private final URI uri;
    private final List<Pair<String, String>> headers;
    /**
     * A single thread, so frames are written one at a time in submission order and never
     * interleave on the stream.
     */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(SchedulerHolder.DAEMON);
    /**
     * Supplies both the handshake nonce and the 4-byte mask of every outgoing frame.
     */
    private final SecureRandom random = new SecureRandom();

    SocketConnection(URI uri, SocketCallback callback, List<Pair<String, String>> headers) {
        this.uri = uri;
        this.callback = callback;
        this.headers = headers;
    }

    // Starts connecting on a new thread.
    public void open() {
        Thread reader = new Thread(new ConnectionRunnable(this), TAG);
        reader.setDaemon(true);
        reader.start();
    }

    // Sends a close frame and closes the socket; the reading thread then ends.
    public void close() {
        final Socket current;
        // Taking the socket and clearing the field under lock means only one close call gets it;
        // later calls return early.
        synchronized (lock) {
            current = socket;
            socket = null;
        }
        if (current == null) {
            return;
        }
        // Queued on the writer, so frames already submitted are sent before the close frame and
        // the socket close.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    OutputStream out = current.getOutputStream();
                    // The close frame carries no status code.
                    out.write(frame(OP_CLOSE, new byte[0]));
                    out.flush();
                } catch (IOException ignored) {
                    // the peer may already be gone
                }
                try {
                    // Closing the socket also makes the blocked read on the reading thread throw,
                    // which ends readFrames.
                    current.close();
                } catch (IOException ignored) {
                    // nothing left to release
                }
            }
        });
    }

    public void send(byte[] data) {
        // The frame is built and masked on the caller's thread, and only the write happens on the
        // writer thread.
        writer.execute(new FrameWriteTask(this, frame(OP_BINARY, data)));
    }

    // Opens the socket, does the HTTP upgrade, then reads frames until the connection ends.
    void connect() throws Exception {
        boolean secure = "wss".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
        int port = uri.getPort() != -1 ? uri.getPort() : (secure ? 443 : 80);
        Socket s = secure ? SSLSocketFactory.getDefault().createSocket(uri.getHost(), port) : new Socket(uri.getHost(), port);
        // Published before the handshake so that close can reach the socket while connect is still
        // running.
        synchronized (lock) {
            socket = s;
        }
        // The raw path and query keep their percent-encoding, and an empty path becomes "/".
        String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
        if (uri.getRawQuery() != null) {
            path += "?" + uri.getRawQuery();
        }
        byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        // Sixteen random bytes become a 24-character Base64 key, and the server must echo back its
        // hash.
        String key = Base64.encodeToString(nonce, Base64.NO_WRAP);

        StringBuilder request = new StringBuilder();
        request.append("GET ").append(path).append(" HTTP/1.1\r\n");
        request.append("Host: ").append(uri.getHost()).append(uri.getPort() != -1 ? ":" + port : "").append("\r\n");
        request.append("Upgrade: websocket\r\nConnection: Upgrade\r\n");
        request.append("Sec-WebSocket-Key: ").append(key).append("\r\n");
        request.append("Sec-WebSocket-Version: 13\r\n");
        // Extra headers are appended as given, after the required upgrade headers.
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                request.append(header.first).append(": ").append(header.second).append("\r\n");
            }
        }
        // An empty line ends the request headers.
        request.append("\r\n");
        OutputStream out = s.getOutputStream();
        synchronized (lock) {
            out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        DataInputStream in = new DataInputStream(s.getInputStream());
        StatusLine status = StatusLine.parse(readLine(in));
        // A status line that StatusLine.parse rejects is treated as a dropped connection.
        if (status == null) {
            throw new EOFException();
        }
        // Anything other than 101 means the server refused the upgrade.
        if (status.statusCode != 101) {
            throw new ProtocolException("Unexpected status: " + status);
        }
        String accept = null;
        String line;
        // Header lines are read up to the blank line that ends them. Names are matched
        // case-insensitively, a line without a name before its colon is skipped, and a repeated
        // accept header keeps its last value.
        while (!(line = readLine(in)).isEmpty()) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Sec-WebSocket-Accept")) {
                accept = line.substring(colon + 1).trim();
            }
        }
        MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
        // The expected value is Base64 of SHA-1 over the key plus the fixed GUID. A missing header
        // leaves accept null, which also fails this check.
        String expected = Base64.encodeToString(sha1.digest((key + ACCEPT_GUID).getBytes(StandardCharsets.US_ASCII)), Base64.NO_WRAP);
        if (!expected.equals(accept)) {
            throw new ProtocolException("Bad Sec-WebSocket-Accept: " + accept);
        }
        // onOpen fires only after the handshake is verified, and readFrames then keeps this thread
        // until the connection ends.
        callback.onOpen();
        readFrames(in);
    }

    /**
     * Loops until a close frame returns or a read throws. Reaching end of stream in
     * readUnsignedByte or readFully raises EOFException.
     */
    private void readFrames(DataInputStream in) throws IOException {
        ByteArrayOutputStream message = new ByteArrayOutputStream();
        int messageOpcode = -1;
        while (true) {
            int b0 = in.readUnsignedByte();
            int b1 = in.readUnsignedByte();
            boolean fin = (b0 & 0x80) != 0;
            // The low four bits are the opcode, and the three reserved bits are not checked.
            int opcode = b0 & 0x0F;
            long length = b1 & 0x7F;
            // 126 means a 16-bit unsigned length follows, and 127 means a 64-bit one; for example,
            // 0x7E followed by 0x01 0x00 gives 256.
            if (length == 126) {
                length = in.readUnsignedShort();
            } else if (length == 127) {
                length = in.readLong();
            }
            // A negative 64-bit length or one above Integer.MAX_VALUE cannot fit in a byte array,
            // so it is rejected.
            if (length < 0 || length > Integer.MAX_VALUE) {
                throw new ProtocolException("Frame too large: " + length);
            }
            byte[] mask = null;
            if ((b1 & 0x80) != 0) {
                mask = new byte[4];
                in.readFully(mask);
            }
            byte[] payload = new byte[(int) length];
            in.readFully(payload);
            if (mask != null) {
                // Each payload byte is XORed with mask byte i % 4, which undoes the masking.
                for (int i = 0; i < payload.length; i++) {
                    payload[i] ^= mask[i % 4];
                }
            }
            switch (opcode) {
                case OP_TEXT:
                case OP_BINARY:
                case OP_CONTINUATION:
                    // A new text or binary frame starts a fresh message and records its type, and
                    // continuations append to it. Control frames in between leave the buffer
                    // alone. A continuation with no earlier data frame is delivered as bytes,
                    // because messageOpcode is still -1.
                    if (opcode != OP_CONTINUATION) {
                        messageOpcode = opcode;
                        message.reset();
                    }
                    message.write(payload);
                    // On the final fragment the whole message goes out once: text is decoded as
                    // UTF-8 and everything else is passed as bytes.
                    if (fin) {
                        byte[] data = message.toByteArray();
                        message.reset();
                        if (messageOpcode == OP_TEXT) {
                            callback.onText(new String(data, StandardCharsets.UTF_8));
                        } else {
                            callback.onBytes(data);
                        }
                    }
                    break;
                case OP_CLOSE:
                    // The status code is the first two payload bytes, big-endian (0x03 0xE8 gives
                    // 1000). It is 0 when the payload is shorter, and the reason is any remaining
                    // bytes as UTF-8.
                    int code = payload.length >= 2 ? ((payload[0] & 0xFF) << 8) | (payload[1] & 0xFF) : 0;
                    String reason = payload.length > 2 ? new String(payload, 2, payload.length - 2, StandardCharsets.UTF_8) : "";
                    // The socket is released before the callback hears of the close, and the
                    // return ends the read loop.
                    close();
                    callback.onError(code, reason);
                    return;
                case OP_PING:
                    // A ping is answered with a pong carrying the same payload, through the writer
                    // so it does not interleave with other frames.
                    writer.execute(new FrameWriteTask(this, frame(OP_PONG, payload)));
                    break;
                case OP_PONG:
                    break;
                default:
                    throw new ProtocolException("Unknown opcode: " + opcode);
            }
        }
    }

    // Reads one CRLF-terminated header line.
    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                throw new EOFException();
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    // Builds a final, masked client frame.
    byte[] frame(int opcode, byte[] data) {
        // The capacity allows for the largest header: 2 bytes, 8 extended-length bytes and 4 mask
        // bytes.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length + 14);
        // Every frame is sent final and unfragmented.
        out.write(0x80 | opcode);
        // The length uses the shortest form with the mask bit set; 300 bytes, for example, gives
        // 0xFE 0x01 0x2C. write(int) keeps only the low 8 bits, which is why the shifted values
        // need no masking.
        if (data.length < 126) {
            out.write(0x80 | data.length);
        } else if (data.length <= 0xFFFF) {
            out.write(0x80 | 126);
            out.write(data.length >>> 8);
            out.write(data.length);
        } else {
            out.write(0x80 | 127);
            for (int shift = 56; shift >= 0; shift -= 8) {
                out.write((int) ((long) data.length >>> shift));
            }
        }
        byte[] mask = new byte[4];
        random.nextBytes(mask);
        out.write(mask, 0, 4);
        // The payload is XORed with the random mask, as the protocol requires for frames a client
        // sends.
        for (int i = 0; i < data.length; i++) {
            out.write(data[i] ^ mask[i % 4]);
        }
        return out.toByteArray();
    }
}
