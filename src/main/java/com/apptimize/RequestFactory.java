/*
 * Builds a SocketConnection from a URI, a callback and header name/value pairs.
 */
package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {

  SocketConnection create(URI uri, SocketCallback callback, List<Pair<String, String>> headers);

}
