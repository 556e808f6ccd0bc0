package com.apptimize;

import java.util.List;

public class ResultCollector implements ResultListener {
    private static final String TAG = ResultCollector.class.getSimpleName();
    private ResultHandler delegate;
    private List<UpdateEvent> events;

    @Override
    public void onUpdate(UpdateEvent update) {
        this.events.add(update);
    }

    @Override
    public void onResult(Result result) {
        ResultHandler handler = this.delegate;
        if (handler != null) {
            handler.handle(result);
        }
    }
}
