/*
 * Receives a start signal, each old-to-new snapshot change, and a completion outcome with its
 * session.
 */
package com.apptimize;

public interface StateListener {
    void onChange(StateSnapshot oldSnapshot, StateSnapshot newSnapshot, SnapshotChange change);
    void onStart();
    void onComplete(boolean success, ClientSession session);

}
