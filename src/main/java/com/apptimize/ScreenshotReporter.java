package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Base64;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the view hierarchy and a screenshot of the current activity to the dashboard through the SyncClient.
 * A periodic timer recaptures; what did not change since the last upload is not sent again.
 */
public class ScreenshotReporter {
    static final String TAG = ScreenshotReporter.class.getSimpleName();
    private static final long CAPTURE_INTERVAL = 1000L;
    static final long RETRY_DELAY = 200L;
    private static final ScheduledExecutorService uploader = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        return thread;
    });

    private final PresenterManager manager;
    private final SyncClient client;
    private final TaskFactory transport;

    final String reporterId = UUID.randomUUID().toString();
    final PeriodicTask retryTimer;
    volatile int retryCount;
    volatile String screenshotKey;

    private String label;
    private String lastHierarchy;
    private Bitmap lastScreenshot;

    public ScreenshotReporter(PresenterManager manager, SyncClient client, TaskFactory transport, Scheduler scheduler) {
        this.manager = manager;
        this.client = client;
        this.transport = transport;
        this.retryTimer = transport.createPeriodic(new ScheduleRunnable(this, scheduler), null);
        this.retryTimer.setInterval(CAPTURE_INTERVAL);
    }

    public synchronized void setLabel(String label) {
        this.label = label;
        markDirty();
    }

    /** Forgets what was sent, so that the next capture is sent in full. */
    public synchronized void markDirty() {
        lastHierarchy = null;
        lastScreenshot = null;
    }

    /** Captures the current activity soon, and keeps capturing periodically. */
    public void refresh() {
        retryTimer.kickOff();
        retryTimer.reschedule();
    }

    /** Sends the whole current screen now. */
    public void flush() {
        markDirty();
        refresh();
    }

    public void refresh(Activity activity) {
        handleActivity(this, activity);
    }

    /** A dashboard request: resend everything now. */
    public void applyJson(JSONObject json) {
        markDirty();
        refresh();
    }

    /** Captures the activity if the dashboard is connected (main thread). */
    static void captureIfConnected(ScreenshotReporter reporter, Activity activity) {
        if (reporter.client == null || !reporter.client.isConnected()) {
            return;
        }
        JSONArray hierarchy = reporter.manager.buildActivityJson(activity);
        String text = hierarchy.toString();
        synchronized (reporter) {
            if (text.equals(reporter.lastHierarchy)) {
                hierarchy = null;
            } else {
                reporter.lastHierarchy = text;
            }
        }
        Bitmap shot = capture(activity);
        if (hierarchy != null) {
            reporter.transport.submit(uploader, new ViewHierarchyUploadTask(reporter, hierarchy, activity, shot));
        } else if (shot != null) {
            reporter.transport.submit(uploader, new ScreenshotRunnable(reporter, activity, shot, null));
        }
    }

    /** An activity resumed: send it in full. */
    static void handleActivity(ScreenshotReporter reporter, Activity activity) {
        reporter.markDirty();
        captureIfConnected(reporter, activity);
    }

    /** Draws the activity's window into a bitmap; null before the first layout. */
    private static Bitmap capture(Activity activity) {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() <= 0 || root.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Sends a screenshot under a new key; if it cannot be sent now it is retried shortly. */
    static void sendScreenshot(ScreenshotReporter reporter, Activity activity, Bitmap shot, JSONArray hierarchy, boolean force) {
        if (shot == null) {
            return;
        }
        if (force) {
            reporter.markDirty();
        }
        reporter.screenshotKey = UUID.randomUUID().toString();
        reporter.retryCount = 0;
        try {
            JSONObject payload = buildScreenshotJson(reporter, shot, reporter.screenshotKey, 0, hierarchy);
            if (payload != null) {
                sendPayload(reporter, payload);
            }
            reporter.retryTimer.setInterval(CAPTURE_INTERVAL);
        } catch (RetryableException e) {
            uploader.schedule(new ScreenshotRetryTask(reporter, shot, hierarchy), RETRY_DELAY, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * @return the screenshot message, or null if this screenshot was already sent
     * @throws RetryableException if the dashboard is not connected or the image cannot be encoded
     */
    static JSONObject buildScreenshotJson(ScreenshotReporter reporter, Bitmap shot, String key, int retry, JSONArray hierarchy) throws RetryableException {
        synchronized (reporter) {
            if (reporter.lastScreenshot != null && reporter.lastScreenshot.sameAs(shot)) {
                return null;
            }
        }
        if (reporter.client == null || !reporter.client.isConnected()) {
            throw new RetryableException(key);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        if (!shot.compress(Bitmap.CompressFormat.PNG, 100, png)) {
            throw new RetryableException(key);
        }
        try {
            JSONObject json = new JSONObject();
            json.put("type", "screenshot");
            json.put("reporter", reporter.reporterId);
            json.put("key", key);
            json.put("retry", retry);
            json.put("label", reporter.label);
            json.put("width", shot.getWidth());
            json.put("height", shot.getHeight());
            json.put("image", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            if (hierarchy != null) {
                json.put("hierarchy", hierarchy);
            }
            synchronized (reporter) {
                reporter.lastScreenshot = shot;
            }
            return json;
        } catch (JSONException e) {
            throw new RetryableException(e.getMessage());
        }
    }

    static void sendPayload(ScreenshotReporter reporter, JSONObject payload) {
        reporter.client.sendMessage(payload);
    }
}
