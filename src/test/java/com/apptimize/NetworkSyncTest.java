package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Pair;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.enums.Opcode;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

// Cross-process sync, the dashboard channel and connectivity, and the websocket codec/handshake rules.
@RunWith(RobolectricTestRunner.class)
public class NetworkSyncTest {
    private Application app;
    private ApptimizeService service;
    private DashboardStandIn dashboard;
    private ServerSocket raw;

    @Before
    public void bindService() {
        app = RuntimeEnvironment.getApplication();
        Apptimize.manager = null; // a fresh process
        service = Robolectric.buildService(ApptimizeService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ApptimizeService.class),
                service.onBind(new Intent(app, ApptimizeService.class)));
        clearSettings();
    }

    @After
    public void stopServers() throws Exception {
        if (Apptimize.syncClient != null) {
            Apptimize.syncClient.stop();
        }
        if (dashboard != null) {
            dashboard.stop(1000);
        }
        if (raw != null) {
            raw.close();
        }
    }

    // Records, in order, the callbacks of a dashboard handler or of a websocket connection.
    static class Recorder implements DashboardMessageListener, SocketCallback {
        final BlockingQueue<Object> seen = new LinkedBlockingQueue<>();

        Object next() throws InterruptedException {
            return seen.poll(10, TimeUnit.SECONDS);
        }

        public void onFeaturesUpdated(JSONObject json) { seen.add(json); }
        public void onEventsUpdated(JSONObject json) { seen.add(json); }
        public void onExperimentsUpdated(JSONObject json) { seen.add(json); }
        public void onVariantsUpdated(JSONObject json) { seen.add(json); }
        public void onConfigUpdated(JSONObject json) { seen.add(json); }
        public void onSettingsLoaded(JSONObject json) { seen.add(json); }
        public void onStart() { seen.add("start"); }
        public void onStop() { seen.add("stop"); }
        public void onError(int code, String errorText) { seen.add("error " + code + " " + errorText); }
        public void onBytes(byte[] bytes) { seen.add(new String(bytes, StandardCharsets.UTF_8)); }
        public void onText(String text) { seen.add(text); }
        public void onException(Exception e) { seen.add(e); }
        public void onOpen() { seen.add("open"); }
    }

    private static void await(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    // the dashboard receives, among what the SDK sends by itself, a message with that text
    private void assertReceived(String text) throws InterruptedException {
        for (String message; (message = dashboard.next()) != null; ) {
            if (message.contains(text)) {
                return;
            }
        }
        throw new AssertionError("not received: " + text);
    }

    // A fresh install. The SDK's settings keys are emptied strings and collide: what the start stored is cleared.
    private void clearSettings() {
        SettingsHub.getInstance().edit(app, (preferences, editor) -> editor.clear());
    }

    // a dashboard command as SyncClient reads it: its key and names are in SyncClient's own (read-only) table
    private static String command(int nameIndex, String name) throws Exception {
        Field table = SyncClient.class.getDeclaredField("strings");
        table.setAccessible(true);
        String[] strings = (String[]) table.get(null);
        return new JSONObject().put(strings[22], name != null ? name : strings[nameIndex]).toString();
    }

    private SyncClient startWithDashboard(Recorder handler) throws Exception {
        dashboard = DashboardStandIn.startNew();
        Apptimize.setup(app, "app-key", new ApptimizeOptions().setServerUrl(dashboard.url()));
        Apptimize.syncClient.setHandler(handler);
        Robolectric.buildActivity(Activity.class).setup();
        await("connection", () -> dashboard.opened.get() == 1);
        assertEquals("start", handler.next());
        return Apptimize.syncClient;
    }

    // The app's first foreground opens the dashboard channel; server commands in text and gzip frames are
    // handled, the app's records are sent as gzip event frames, and a dropped connection is opened again.
    // (The command names are emptied strings: every one reads as the first, the store reset, which is sent here.)
    @Test
    public void dashboardChannelHandlesCommandsSendsAndReconnects() throws Exception {
        Recorder handler = new Recorder();
        SyncClient client = startWithDashboard(handler);

        String reset = command(27, null);
        dashboard.current.send(reset);
        assertEquals("stop", handler.next());
        dashboard.sendGzip(reset);
        assertEquals("stop", handler.next());

        // records made through the start reach the dashboard as event messages (one with an empty name too)
        ApptimizeManager manager = Apptimize.getManager();
        manager.recordWithAttributes("purchase", Permission.FIRST, Collections.<String, Object>singletonMap("price", 42));
        manager.recordFeatureTime("load", 4.25);
        manager.recordWithAttributes("", Permission.CORE, Collections.<String, Object>singletonMap("empty", 7));
        assertReceived("\"price\":42");
        assertReceived("4.25");
        assertReceived("\"empty\":7");

        dashboard.current.closeConnection(1006, "dropped");
        await("reconnection", () -> dashboard.opened.get() == 2 && client.isConnected());
        assertEquals("start", handler.next());
        dashboard.sendGzip(reset);
        assertEquals("stop", handler.next());
    }

    // Rules of the channel: an unknown command drops the connection, which is opened again; going to the
    // background closes it and coming back opens exactly one new connection.
    @Test
    public void unknownCommandReconnectsAndBackgroundClosesTheChannel() throws Exception {
        Recorder handler = new Recorder();
        SyncClient client = startWithDashboard(handler);

        dashboard.current.send(command(0, "no-such-command"));
        await("reconnection", () -> dashboard.opened.get() == 2 && client.isConnected());

        client.setBlocked(true);
        await("close", () -> !client.isConnected() && dashboard.getConnections().isEmpty());
        client.setBlocked(false);
        await("a new connection", () -> dashboard.opened.get() >= 3 && client.isConnected());
        Thread.sleep(300);
        assertEquals(3, dashboard.opened.get());
        assertEquals(1, dashboard.getConnections().size());
    }

    // The frame codec against a real websocket peer: client frames of every length class, masked as the peer
    // demands; server frames of every length class, fragmented messages, ping answered with pong, close with code.
    @Test
    public void framesRoundTripAcrossLengthsFragmentsPingAndClose() throws Exception {
        dashboard = DashboardStandIn.startNew();
        Recorder events = new Recorder();
        SocketConnection connection = new SocketConnection(URI.create(dashboard.url()), events,
                Collections.singletonList(Pair.create("X-Test", "1")));
        connection.open();
        assertEquals("open", events.next());

        SecureRandom random = new SecureRandom();
        for (int size : new int[] {10, 200, 100000}) {
            byte[] noise = new byte[size];
            random.nextBytes(noise);
            String text = Base64.getEncoder().encodeToString(noise);
            connection.send(ChecksumUtil.gzipCompress(text));
            assertEquals(text, dashboard.next());
            dashboard.current.send(text);
            assertEquals(text, events.next());
        }
        dashboard.current.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap("frag".getBytes()), false);
        dashboard.current.sendFragmentedFrame(Opcode.TEXT, ByteBuffer.wrap("mented".getBytes()), true);
        assertEquals("fragmented", events.next());
        dashboard.current.send(new byte[] {1, 2});
        assertEquals("\u0001\u0002", events.next());

        dashboard.current.sendPing();
        await("pong", () -> dashboard.pongs.get() == 1);
        dashboard.current.close(4001, "bye");
        assertEquals("error 4001 bye", events.next());
    }

    // Handshake and connect errors: a bad Sec-WebSocket-Accept and a non-101 answer are refused as protocol
    // errors; a peer that hangs up mid-handshake and a refused connection are reported as connection errors.
    @Test
    public void handshakeErrorsAreRefused() throws Exception {
        raw = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        final String[] answers = {
                "HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                        + "Sec-WebSocket-Accept: dGhlIHNhbXBsZSBub25jZQ==\r\n\r\n",
                "HTTP/1.1 404 Not Found\r\n\r\n",
                ""};
        Thread peer = new Thread(() -> {
            for (String answer : answers) {
                try (Socket s = raw.accept()) {
                    InputStream in = s.getInputStream();
                    StringBuilder request = new StringBuilder();
                    while (!request.toString().endsWith("\r\n\r\n")) {
                        request.append((char) in.read());
                    }
                    OutputStream out = s.getOutputStream();
                    out.write(answer.getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                    Thread.sleep(200);
                } catch (Exception e) {
                    return;
                }
            }
        });
        peer.setDaemon(true);
        peer.start();
        URI uri = URI.create("ws://127.0.0.1:" + raw.getLocalPort() + "/");
        List<Pair<String, String>> none = Collections.emptyList();
        for (int i = 0; i < 2; i++) {
            Recorder events = new Recorder();
            new SocketConnection(uri, events, none).open();
            Object result = events.next();
            assertTrue("refused as a protocol error: " + result, result instanceof ProtocolException);
            assertEquals(null, events.seen.poll(200, TimeUnit.MILLISECONDS));
        }
        Recorder hangUp = new Recorder();
        new SocketConnection(uri, hangUp, none).open();
        assertEquals("error 0 ", hangUp.next());

        raw.close();
        Recorder refused = new Recorder();
        new SocketConnection(uri, refused, none).open();
        assertEquals("error 0 ", refused.next());
    }

    // Another process's SessionTracker: records, by the reply thread's caller (checkMismatch for a relayed call,
    // scheduleRefresh for a value), each store lookup of a message the service relays to this process.
    static class Probe extends SessionTracker {
        final List<String> seen = new CopyOnWriteArrayList<>();
        SessionManager session;

        Probe(StateStore store) {
            super(store);
        }

        @Override
        public Binding getBinding(String name) {
            seen.add(new Throwable().getStackTrace()[1].getMethodName());
            return super.getBinding(name);
        }

        long count(String caller) {
            return seen.stream().filter(caller::equals).count();
        }
    }

    // another process: its own session and client, built as Apptimize.setup builds them and started as startInternal
    // starts them, bound to the same service
    private Probe startClient() throws InterruptedException {
        StateStore store = new StateStore();
        Probe probe = new Probe(store);
        probe.session = new SessionManager(store, new TaskFactory(), probe);
        MessengerServiceClient client = new MessengerServiceClient(probe, app, probe.session.getEvents());
        store.setClient(client);
        store.start();
        client.bind();
        await("bound", () -> client.serviceMessenger != null);
        return probe;
    }

    // Replicated calls (ConnectivityChecker's flag, bound through EventBinder on a session's state channel)
    // made in one client reach, through the bound ApptimizeService, the other clients and not their sender; the
    // reply thread outlives the calls; a client that binds later gets, on its config request, the values that the
    // library's start announced.
    // (The Bundle keys are emptied strings: a receiver cannot name the call's store, so it drops the call, and the
    // replay / HASH_MISMATCH report cannot run here.)
    @Test
    public void replicatedCallReachesTheOtherClientNotItsSender() throws Exception {
        Apptimize.setup(app, "app-key", new ApptimizeOptions());
        Robolectric.buildActivity(Activity.class).setup();
        await("this client bound", () -> Apptimize.serviceClient.serviceMessenger != null);
        Probe sender = startClient();
        Probe other = startClient();

        clearSettings();
        ConnectivityChecker checker = new ConnectivityChecker(app, null, sender.session);
        for (boolean enabled : new boolean[] {true, false, true}) {
            checker.setEnabled(enabled);
        }
        await("the calls in the other client", () -> other.count("checkMismatch") == 3);
        assertEquals(0, sender.count("checkMismatch"));
        assertTrue(HandlerThreadProvider.getInstance().getLooper().getThread().isAlive());

        Probe late = startClient();
        await("the latest values", () -> late.count("scheduleRefresh") > 0);
        checker.setEnabled(false);

        // a service that refuses the registration: the client's sends go on and do not wait for ever
        MessengerServiceClient refused = new MessengerServiceClient(new Probe(new StateStore()), app, sender.session.getEvents());
        refused.bind();
        new ClientServiceConnection(refused).onServiceConnected(null, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                throw new RemoteException("refused");
            }
        });
        Thread send = new Thread(() -> refused.sendWithRetry(Message.obtain()));
        send.start();
        send.join(5000);
        assertFalse("the send waits for the registration", send.isAlive());
    }

    // Without the network-state permission the device counts as offline; the result is cached for a
    // second; the "connected" flag forces online, is kept in the SDK's settings and read back by a new checker.
    // (The permission and service names are emptied strings, so the ConnectivityManager branch cannot run here.)
    @Test
    public void connectivityIsCheckedCachedAndTheFlagKept() {
        SessionManager session = new SdkInitializer().getValue();
        ConnectivityChecker.lastCheckTime = null;
        ConnectivityChecker checker = new ConnectivityChecker(app, false, session);
        assertFalse(checker.isConnected());
        long checkedAt = ConnectivityChecker.lastCheckTime;
        assertEquals(SystemClock.elapsedRealtime(), checkedAt);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(checker.isConnected());
        assertEquals("cached", checkedAt, (long) ConnectivityChecker.lastCheckTime);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertFalse(checker.isConnected());
        assertEquals("checked again", SystemClock.elapsedRealtime(), (long) ConnectivityChecker.lastCheckTime);

        checker.setEnabled(true);
        assertTrue(checker.isConnected());
        assertTrue(new ConnectivityChecker(app, null, session).isEnabled());
        checker.setEnabled(false);
        assertFalse(new ConnectivityChecker(app, null, session).isEnabled());
    }
}
