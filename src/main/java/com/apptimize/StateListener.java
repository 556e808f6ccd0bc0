package com.apptimize;

public interface StateListener {
    void onChange(Attribute oldAttribute, Attribute newAttribute, Context2 context);
    void onStart();
    void onComplete(boolean success, ClientSession session);

}
