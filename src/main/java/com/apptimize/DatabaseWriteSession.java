/*
 * Adds writes to the database session: putting and removing settings, and saving and deleting
 * events.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class DatabaseWriteSession extends ExistingDatabaseSession implements WriteSession {
    final EventDatabase database;

    public DatabaseWriteSession(EventDatabase database) {
        super(database);
        this.database = database;
    }

    @Override
    public void put(String key, String value) {
        // Every write uses the connection that the superclass opened in its constructor; after
        // close() that connection is closed.
        database.insertSetting(db, key, value);
    }

    @Override
    public void remove(String key) {
        database.deleteSetting(db, key);
    }

    @Override
    public void saveEvents(List<Event> events) {
        database.insertEvents(db, events);
    }

    @Override
    public void deleteEvents(List<JSONObject> records) {
        database.deleteEvents(db, records);
    }
}
