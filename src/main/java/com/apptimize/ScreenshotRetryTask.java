/*
 * Resends a screenshot with the next retry count, built from the bitmap, the reporter's screenshot
 * key and the view hierarchy. If the payload comes back null, nothing is sent and the count stays
 * as it was.
 */
package com.apptimize;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONObject;

class ScreenshotRetryTask extends FlagHolder {
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotReporter reporter;

    ScreenshotRetryTask(final ScreenshotReporter reporter, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.reporter = reporter;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        try {
            final int previousRetryCount = this.reporter.retryCount;
            final int currentRetryCount = previousRetryCount + 1;
            final JSONObject payload = ScreenshotReporter.buildScreenshotJson(this.reporter, this.shotBitmap, this.reporter.screenshotKey, currentRetryCount, this.viewHierarchy);
            if (payload == null) {
                return;
            }
            ScreenshotReporter.sendPayload(this.reporter, payload);
            // Stored only after sendPayload returns, so a RetryableException leaves the count
            // unchanged; for example count 2 builds attempt 3 and becomes 3 only on success.
            this.reporter.retryCount = currentRetryCount;
        }
        catch (RetryableException reporterException) {
            this.reporter.retryTimer.setInterval(ScreenshotReporter.RETRY_DELAY);
        }
    }
}
