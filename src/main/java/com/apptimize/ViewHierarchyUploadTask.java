/*
 * Sends the view hierarchy as its own JSON payload, then sends the screenshot. The payload holds
 * three entries keyed from a string table built once in the static initializer: a fixed string
 * value, the hierarchy array and the reporter id. A JSONException in that step is logged as a
 * warning, and sendScreenshot still runs with false as its last argument.
 */
package com.apptimize;

import android.app.Activity;
import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ViewHierarchyUploadTask extends FlagHolder {
    final JSONArray viewHierarchy;
    final Activity activity;
    final Bitmap shotBitmap;
    final ScreenshotReporter reporter;
    /**
     * Indices 0, 2, 3 and 4 build the payload; index 1 is the warning message.
     */
    private static final String[] strings;
    static {
        final String[] encoded = { "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            final char[] chars = encoded[index].toCharArray();
            int position = 0;
            // each character is XORed with a repeating five-value key
            while (position < chars.length) {
                final int key;
                // Position 8 selects the key for 8 % 5 = 3, which is 48.
                switch (position % 5) {
                    case 0:
                        key = 94;
                        break;
                    case 1:
                        key = 27;
                        break;
                    case 2:
                        key = 45;
                        break;
                    case 3:
                        key = 48;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[position] = (char) (chars[position] ^ key);
                position++;
            }
            decoded[index] = new String(chars).intern();
        }
        strings = decoded;
    }

    ViewHierarchyUploadTask(final ScreenshotReporter reporter, final JSONArray viewHierarchy, final Activity activity, final Bitmap shotBitmap) {
        this.reporter = reporter;
        this.viewHierarchy = viewHierarchy;
        this.activity = activity;
        this.shotBitmap = shotBitmap;
    }

    @Override
    public void run() {
        try {
            final JSONObject json = new JSONObject();
            json.put(ViewHierarchyUploadTask.strings[3], ViewHierarchyUploadTask.strings[2]);
            json.put(ViewHierarchyUploadTask.strings[4], this.viewHierarchy);
            json.put(ViewHierarchyUploadTask.strings[0], this.reporter.reporterId);
            ScreenshotReporter.sendPayload(this.reporter, json);
        }
        catch (JSONException jsonException) {
            Log2.logWarning(ScreenshotReporter.TAG, ViewHierarchyUploadTask.strings[1]);
        }
        // Outside the try, so the screenshot is sent whether or not the hierarchy payload went
        // out.
        ScreenshotReporter.sendScreenshot(this.reporter, this.activity, this.shotBitmap, this.viewHierarchy, false);
    }
}
