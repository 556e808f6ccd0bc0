package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class ProviderEventForwarder extends ExistingDatabaseSession implements Migrator {
    final EventDatabase database;

    public ProviderEventForwarder(EventDatabase database) {
        super(database);
        this.database = database;
    }

    @Override
    public void put(String key, String value) {
        EventDatabase.access$600(database, db, key, value);
    }

    @Override
    public void remove(String key) {
        EventDatabase.access$700(database, db, key);
    }

    @Override
    public void saveEvents(List<Event> deliverAfterSave) {
        EventDatabase.access$900(database, db, deliverAfterSave);
    }

    @Override
    public void saveRecords(List<JSONObject> records) {
        EventDatabase.access$1000(database, db, records);
    }
}
