/*
 * Runs a GET and accepts only a 2xx response. The body is read as UTF-8 and parsed into a set of
 * strings. run stores the set in the loader owner's loaded map before reporting it to the sink; an
 * IO or JSON failure is reported through onFailed instead, and then nothing is stored.
 */
package com.apptimize;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

// Fetches one remote list (a JSON array) by HTTP GET, stores it with the owner and tells the sink
class FetchTask implements Runnable {
    final ExperimentLoader loader;
    private final String url;
    private final ListFetchListener sink;

    FetchTask(ExperimentLoader loader, String url, ListFetchListener sink) {
        this.loader = loader;
        this.url = url;
        this.sink = sink;
    }

    @Override
    public void run() {
        final Set<String> list;
        try {
            list = parse(fetch(url));
        } catch (IOException | JSONException e) {
            sink.onFailed(url, e);
            return;
        }
        // Storing before onLoaded means a sink that reads the loaded map already finds this URL's
        // set there.
        loader.owner.loaded.put(url, list);
        sink.onLoaded(url, list);
    }

    private static String fetch(String url) throws IOException {
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            final int status = connection.getResponseCode();
            // Only 2xx statuses are read. A 304 or a 404, for example, throws IOException whose
            // message is the status, and run reports it through onFailed.
            if (status < HttpURLConnection.HTTP_OK || status >= HttpURLConnection.HTTP_MULT_CHOICE) {
                throw new IOException(String.valueOf(status));
            }
            final InputStream in = connection.getInputStream();
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[4096];
                // Reads in 4096-byte chunks until read returns -1 at the end of the stream.
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return out.toString("UTF-8");
            } finally {
                // Both finally blocks run on failure too, so the stream is closed and the
                // connection released even after an exception.
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    // members as INTERSECTS compares them: strings, numbers as their text
    private static Set<String> parse(String body) throws JSONException {
        // A body that is not a JSON array throws JSONException, which run reports as a failure.
        final JSONArray array = new JSONArray(body);
        final Set<String> list = new HashSet<String>();
        for (int i = 0; i < array.length(); i++) {
            // Null members are skipped and the set drops duplicates: [1, "a", null, "a"] gives
            // {"1", "a"}.
            if (!array.isNull(i)) {
                list.add(array.get(i).toString());
            }
        }
        return list;
    }
}
