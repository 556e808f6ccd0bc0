package com.apptimize;

// Creates the event database file (onCreate) off the caller's thread.
class CreateDatabaseTask implements Runnable {
    final EventDatabase database;

    CreateDatabaseTask(EventDatabase database) {
        this.database = database;
    }

    @Override
    public void run() {
        database.getWritableDatabase();
    }
}
