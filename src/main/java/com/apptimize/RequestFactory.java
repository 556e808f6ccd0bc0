package com.apptimize;

import android.util.Pair;

import java.net.URI;
import java.util.List;

public interface RequestFactory {

  qv request(URI uri, uf callback, List<Pair<String, String>> headers);

}
