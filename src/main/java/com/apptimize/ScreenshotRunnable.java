/*
 * Holds an activity, a screenshot bitmap and its view-hierarchy JSON, all captured at
 * construction. On run it passes them with the stored reporter to the static
 * ScreenshotReporter.sendScreenshot, with the final argument false.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotRunnable extends FlagHolder {
    final Activity activity;
    final Bitmap shotBitmap;
    final JSONArray viewHierarchy;
    final ScreenshotReporter reporter;

    ScreenshotRunnable(final ScreenshotReporter reporter, final Activity activity, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.reporter = reporter;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
        this.viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        ScreenshotReporter.sendScreenshot(reporter, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
