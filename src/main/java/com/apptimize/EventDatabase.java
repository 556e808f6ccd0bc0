/*
 * Keeps events, settings and a configuration record in SQLite, with one store per StoreType held
 * in a static map. Events are stored as JSON text keyed by their id. Every SQL statement, name and
 * log message comes by index from a table filled at class load. The row methods take an already
 * open SQLiteDatabase from their caller. getReadSession checks for the database file; when it is
 * absent, it schedules creation on the executor and returns an empty session. Write sessions are
 * always built on this helper.
 */
package com.apptimize;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDatabase extends SQLiteOpenHelper implements EventStore
{
    /**
     * Each entry is filled once by decode and read only by position, so changing any index means
     * changing every use of it.
     */
    private static final String[] STRINGS;

    static {
        // Forty slots; the highest index used below is 39.
        STRINGS = new String[40];
        for (int i = 0; i < STRINGS.length; i++) {
            STRINGS[i] = decode("");
        }
    }

    static final String TAG = EventDatabase.class.getSimpleName();

    /**
     * Filled lazily by getInstance; later calls for the same type get the first instance and
     * ignore the context and executor they pass.
     */
    private static Map<StoreType, EventStore> instances = new HashMap<StoreType, EventStore>();

    // String constants are stored XOR-ed with a repeating five-value key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles with position, so characters 0, 5 and 10 share one key; XOR is its
            // own inverse, so the same routine also encodes.
            switch (i % 5) {
                case 0:
                    key = 5;
                    break;
                case 1:
                    key = 88;
                    break;
                case 2:
                    key = 38;
                    break;
                case 3:
                    key = 8;
                    break;
                default:
                    key = 106;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    /**
     * Creates the store on the first request for a type and returns the cached one on later
     * requests.
     */
    public static EventStore getInstance(Context context, StoreType storeType, ThreadPoolExecutor executor) {
        if (!instances.containsKey(storeType)) {
            EventDatabase instance = new EventDatabase(context, storeType, executor);
            instances.put(storeType, instance);
        }

        return instances.get(storeType);
    }
    /**
     * DEFAULT gets entry 19, and every other type shares entry 20, so all non-default types name
     * the same file.
     */
    private static String getDatabaseName(StoreType storeType) {
        if (storeType == StoreType.DEFAULT) {
            return STRINGS[19];
        }

        return STRINGS[20];
    }

    private final String databaseName;
    private Context context;
    private final ThreadPoolExecutor executor;
    /**
     * Once true, databaseExists reports false and scheduleCreate does nothing, so reads get only
     * empty sessions.
     */
    boolean closed = false;

    public EventDatabase(Context context, StoreType storeType, ThreadPoolExecutor executor) {
        // Version 6 is handed to SQLiteOpenHelper; a database created at a lower version is passed
        // through onUpgrade with its old number.
        super(context, getDatabaseName(storeType), null, 6);

        // Kept so databaseExists can find the file via getDatabasePath.
        this.databaseName = getDatabaseName(storeType);
        this.context = context;
        this.executor = executor;
    }

    @Override
    public void reset() {
        // Opening for writing creates the database if needed; two statements then run and onCreate
        // rebuilds the schema.
        SQLiteDatabase database = getWritableDatabase();
        Log2.logWarning(TAG, STRINGS[23] + databaseName);
        database.execSQL(STRINGS[24]);
        database.execSQL(STRINGS[25]);
        onCreate(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(STRINGS[21]);
        database.execSQL(STRINGS[22]);
    }

    /**
     * Five statements always run, a sixth only when the old version is below 5, then onCreate. For
     * example, from version 4 six statements run and from version 5 five do.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(STRINGS[7]);
        db.execSQL(STRINGS[5]);
        db.execSQL(STRINGS[6]);
        db.execSQL(STRINGS[8]);
        db.execSQL(STRINGS[4]);

        if (oldVersion < 5) {
            db.execSQL(STRINGS[9]);
        }

        onCreate(db);
    }

    /**
     * A null event throws explicitly; JSONException from toJson goes up to insertEvents, which
     * logs it and continues.
     */
    private void insertEvent(SQLiteDatabase database, Event event) throws NullPointerException, JSONException {
        if (event == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put(STRINGS[30], Long.valueOf(event.id));
        values.put(STRINGS[29], event.toJson().toString());
        // insert reports failure as -1 instead of throwing, so a failed row is only logged.
        long rowid = database.insert(STRINGS[32], null, values);
        if (rowid == -1L) {
            Log2.logErrorGated(TAG, STRINGS[31]);
        }
    }

    /**
     * A null or empty list logs a warning and inserts nothing; an event whose JSON fails is
     * skipped while the rest are still inserted.
     */
    void insertEvents(SQLiteDatabase database, List<Event> events) {
        if (events == null) {
            Log2.logWarning(TAG, STRINGS[14]);
            return;
        }

        if (events.isEmpty()) {
            Log2.logWarning(TAG, STRINGS[15]);
            return;
        }

        for (Event event : events) {
            try {
                insertEvent(database, event);
            } catch (JSONException e) {
                Log2.logErrorGatedThrowable(TAG, STRINGS[16], e);
            }
        }
    }

    /**
     * Parses column 0 of each row; a row with bad JSON is skipped, and any other error stops
     * reading and returns the rows parsed so far. The cursor is closed in every case.
     */
    List<JSONObject> loadEvents(SQLiteDatabase database) {
        List<JSONObject> result = new ArrayList<JSONObject>();
        String sql = STRINGS[28];
        Cursor cursor = database.rawQuery(sql, new String[] {});
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                try {
                    String data = cursor.getString(0);
                    result.add(new JSONObject(data));
                } catch (JSONException e) {
                    Log2.logErrorGatedThrowable(TAG, STRINGS[27], e);
                }

                cursor.moveToNext();
            }
        } catch (Exception e) {
            Log2.logErrorGatedThrowable(TAG, STRINGS[26], e);
        } finally {
            cursor.close();
        }
        return result;
    }

    /**
     * Returns column 0 of the first row, or 0 when there is no row or the query fails.
     */
    final int countEvents(SQLiteDatabase database) {
        String sql = STRINGS[12];
        Cursor cursor = database.rawQuery(sql, new String[] {});
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return 0;
            }

            return cursor.getInt(0);
        } catch (Exception e) {
            Log2.logErrorGatedThrowable(TAG, STRINGS[13], e);
            return 0;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns null when there is no row, the JSON is invalid or another error occurs. A mismatch
     * between column 0 and the id inside the JSON is logged, but the config is still returned.
     */
    final JSONObject loadConfig(SQLiteDatabase database) {
        String sql = STRINGS[2];
        String[] args = new String[] {};
        Cursor cursor = database.rawQuery(sql, args);
        try {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                String data = cursor.getString(1);
                JSONObject config = new JSONObject(data);
                long lastModified = Event.getId(config);
                if (lastModified != cursor.getLong(0)) {
                    Log2.logErrorGated(TAG, STRINGS[3]);
                }

                return config;
            } else {
                return null;
            }
        } catch (JSONException e) {
            Log2.logErrorGatedThrowable(TAG, STRINGS[0], e);
            return null;
        } catch (Exception e) {
            Log2.logErrorGatedThrowable(TAG, STRINGS[1], e);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Joins the ids with a separator; events whose id cannot be read are left out. For example,
     * three events with one lacking an id yield two ids, and deleting 2 of 3 is logged.
     */
    void deleteEvents(SQLiteDatabase database, List<JSONObject> events) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i != events.size(); ++i) {
            JSONObject event = events.get(i);
            try {
                long id = Event.getId(event);
                if (ids.length() != 0) {
                    ids.append(STRINGS[34]);
                }
                ids.append(id);
            } catch (JSONException e) {
                Log2.logErrorGatedThrowable(TAG, STRINGS[33], e);
            }
        }

        int deleted = database.delete(STRINGS[35], STRINGS[37] + ids.toString() + "", new String[] {});
        if (deleted != events.size()) {
            Log2.logInfo(TAG, STRINGS[36] + events.size() + STRINGS[38] + deleted);
        }
    }

    /**
     * A null key or value throws before any insert; a failed insert is only logged.
     */
    void insertSetting(SQLiteDatabase database, String key, String value) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException();
        }

        if (value == null) {
            throw new NullPointerException();
        }

        ContentValues values = new ContentValues();
        values.put("", key);
        values.put("", value);
        long rowid = database.insert(STRINGS[18], null, values);
        if (rowid == -1L) {
            Log2.logErrorGated(TAG, STRINGS[17]);
        }
    }

    void deleteSetting(SQLiteDatabase database, String key) throws NullPointerException {
        if (key == null) {
            throw new NullPointerException();
        }

        String sql = STRINGS[39];
        // The key is bound as an argument rather than joined into the SQL text.
        Object[] args = new Object[] { key };
        database.execSQL(sql, args);
    }

    /**
     * Returns column 0 of the first matching row, or null when none matches or the query fails.
     */
    String getSetting(SQLiteDatabase database, String key) {
        String sql = STRINGS[11];
        String[] args = new String[] {key};
        Cursor cursor = database.rawQuery(sql, args);
        try {
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }

            return cursor.getString(0);
        } catch (Exception e) {
            Log2.logErrorGatedThrowable(TAG, STRINGS[10] + key, e);
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Checks for the file on disk without opening the helper, so the check never creates the
     * database.
     */
    private synchronized boolean databaseExists() {
        if (closed) {
            return false;
        }

        File file = context.getDatabasePath(databaseName);
        return file.exists();
    }

    /**
     * Each call made while the file is still missing submits another CreateDatabaseTask.
     */
    private synchronized void scheduleCreate() {
        if (closed) {
            return;
        }

        executor.submit(new CreateDatabaseTask(this));
    }

    /**
     * Synchronized with the existence check and scheduling, so each decision uses a consistent
     * closed flag.
     */
    @Override
    public synchronized Session getReadSession() {
        if (!databaseExists()) {
            scheduleCreate();
            return new EmptySession(this);
        } else {
            return new ExistingDatabaseSession(this);
        }
    }

    /**
     * Unlike reads, no existence check is made before building the write session.
     */
    @Override
    public WriteSession getWriteSession() {
        return new DatabaseWriteSession(this);
    }
}
