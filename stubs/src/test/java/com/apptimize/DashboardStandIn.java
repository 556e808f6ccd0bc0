// Stands in for the dashboard server: a local websocket server (Java-WebSocket) on 127.0.0.1 with an ephemeral
// port. It records what the SDK sends (gzip binary frames are gunzipped) and lets a test push commands in text or
// gzip frames, ping, close or drop the current connection.
package com.apptimize;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * startNew returns only once onStart has released the latch, so url() gives the port the server is
 * listening on. Each new connection replaces current, so sendGzip needs a client to have connected
 * first.
 */
public class DashboardStandIn extends WebSocketServer {
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    public final AtomicInteger opened = new AtomicInteger();
    public final AtomicInteger pongs = new AtomicInteger();
    public volatile WebSocket current;
    private final CountDownLatch started = new CountDownLatch(1);

    private DashboardStandIn() {
        super(new InetSocketAddress("127.0.0.1", 0));
        setReuseAddr(true);
    }

    public static DashboardStandIn startNew() throws InterruptedException {
        DashboardStandIn server = new DashboardStandIn();
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("stand-in did not start");
        }
        return server;
    }

    public String url() {
        return "ws://127.0.0.1:" + getPort() + "/";
    }

    public String next() throws InterruptedException {
        return received.poll(10, TimeUnit.SECONDS);
    }

    public void sendGzip(String json) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write(json.getBytes(StandardCharsets.UTF_8));
        }
        current.send(bytes.toByteArray());
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        current = conn;
        opened.incrementAndGet();
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        received.add(message);
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        byte[] data = new byte[message.remaining()];
        message.get(data);
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            received.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // A binary frame that does not gunzip is still queued, as a note of its byte count, so
            // a polling test sees it rather than timing out.
            received.add("not gzip: " + data.length + " bytes");
        }
    }

    @Override
    public void onWebsocketPong(WebSocket conn, Framedata f) {
        pongs.incrementAndGet();
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
        started.countDown();
    }
}
