package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;

class ScreenshotRunnable extends FlagHolder {
    final Activity val$activity;
    final Bitmap val$shotBitmap;
    final JSONArray val$viewHierarchy;
    final ScreenshotReporter this$0;

    ScreenshotRunnable(final ScreenshotReporter reporter, final Activity activity, final Bitmap shotBitmap, final JSONArray viewHierarchy) {
        this.this$0 = reporter;
        this.val$activity = activity;
        this.val$shotBitmap = shotBitmap;
        this.val$viewHierarchy = viewHierarchy;
    }

    @Override
    public void run() {
        ScreenshotReporter.sendScreenshot(this$0, this.val$activity, this.val$shotBitmap, this.val$viewHierarchy, false);
    }
}
