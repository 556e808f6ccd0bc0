package com.apptimize;

import android.view.View;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Popup events (shown, dismissed), reported by the hook runtime and passed to the listeners.
 */
public class EventBus {
    private final List<EventBusListener> listeners = new CopyOnWriteArrayList<>();

    // the listeners move the events to the main thread themselves
    public EventBus(Scheduler scheduler, SessionManager sessionManager) {
    }

    public void addListener(EventBusListener listener) {
        listeners.add(listener);
    }

    public void onPopupShown(Object popup, View root) {
        for (EventBusListener listener : listeners) {
            listener.onShown(new ViewHandle(popup), root);
        }
    }

    public void onPopupDismissed(Object popup) {
        for (EventBusListener listener : listeners) {
            listener.onDismissed(new ViewHandle(popup));
        }
    }
}
