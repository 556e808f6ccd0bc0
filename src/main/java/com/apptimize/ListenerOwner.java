package com.apptimize;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

// Holds the listeners a ListenerBroadcaster fans events out to.
class ListenerOwner {
    final List<Listener> listeners = new CopyOnWriteArrayList<>();
}
