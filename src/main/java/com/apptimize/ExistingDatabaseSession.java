/*
 * Every read is delegated to the EventDatabase using the one connection opened in the constructor,
 * so all calls on a session share it.
 */
package com.apptimize;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.json.JSONObject;

// Session over an existing event database file; close() ends it.
public class ExistingDatabaseSession implements Session {
    final EventDatabase eventDatabase;
    final SQLiteDatabase db;

    public ExistingDatabaseSession(EventDatabase eventDatabase) {
        this.eventDatabase = eventDatabase;
        // Constructing the session opens the writable connection at once; the write subclass also
        // writes through this field.
        this.db = eventDatabase.getWritableDatabase();
    }

    @Override
    public String getSetting(String name) {
        return eventDatabase.getSetting(db, name);
    }

    @Override
    public List<JSONObject> pendingEvents() {
        return eventDatabase.loadEvents(db);
    }

    @Override
    public int count() {
        return eventDatabase.countEvents(db);
    }

    @Override
    public JSONObject loadConfig() {
        return eventDatabase.loadConfig(db);
    }

    @Override
    public void reset() {
        // reset goes to the database object itself rather than through this session's connection.
        eventDatabase.reset();
    }

    @Override
    public void close() {
        db.close();
    }
}
