package com.apptimize;

import java.util.Set;

// Told the outcome of one remote list fetch
public interface ListFetchListener {
    void onLoaded(String url, Set<String> list);

    void onFailed(String url, Exception e);
}
