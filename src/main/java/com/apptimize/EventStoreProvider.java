/*
 * Supplies the event store that read and write sessions come from.
 */
package com.apptimize;

public interface EventStoreProvider {
    EventStore getEventStore();
}
