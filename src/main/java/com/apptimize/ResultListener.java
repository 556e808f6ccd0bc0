package com.apptimize;

public interface ResultListener {
    void onUpdate(UpdateResult result);
    void onResult(Result result);
}
