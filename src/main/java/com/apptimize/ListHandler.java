/*
 * Keeps the SDK's live state in concurrent collections: config entries by key, the keys read in
 * the current round, scoped attributes with a numbered copy after each change, and the user ids.
 * handleChange diffs each new config snapshot into the entries, and every add or remove of a test
 * entry is reported to the enrolment listener; markAccessed reports runs. A record goes to an
 * event queue through its executor and to an event sink, each only once setEventPath has supplied
 * it. refresh calls the registered callbacks in turn, and is triggered by handleComplete or by
 * dispatch.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;

// The store behind ApptimizeManager: config entries by key, accessed keys, scoped attributes, user ids,
// listeners, and the records it hands on; it also follows the config snapshots of StateSyncManager and the
// experiment config whose actions the presenters apply.
public class ListHandler implements Lookup {
    private static final String TAG = ListHandler.class.getSimpleName();
    private static final String VALUE = "value";
    /**
     * This is a ConcurrentHashMap, so a null key or a null entry throws NullPointerException.
     */
    private final Map<String, StoreEntry> entries = new ConcurrentHashMap<String, StoreEntry>();
    /**
     * add returns true only for a key's first access since the last reset or invalidate.
     */
    private final Set<String> accessed = Collections.synchronizedSet(new HashSet<String>());
    private final ScopedAttributes attributes = new ScopedAttributes();
    private final Map<Long, Map<String, Object>> attributeMapsById = new ConcurrentHashMap<Long, Map<String, Object>>();
    /**
     * The counter is incremented before use, so the first id is 1. Ids are never removed in this
     * class, so the map grows with every attribute change.
     */
    private long attributeMapId = 0;
    /**
     * The queue, executor and sink fields are null until setEventPath runs; record skips whichever
     * part is still null.
     */
    private volatile EventStore eventQueue;
    private volatile ThreadPoolExecutor queueExecutor;
    private volatile EventSink eventSink;
    /**
     * The copy-on-write lists let refresh and handleComplete iterate while listeners are added or
     * removed on other threads.
     */
    private final List<Callback> callbacks = new CopyOnWriteArrayList<Callback>();
    private final List<Apptimize.OnExperimentsProcessedListener> processedListeners =
            new CopyOnWriteArrayList<Apptimize.OnExperimentsProcessedListener>();
    private volatile Apptimize.OnExperimentRunListener experimentRunListener;
    private volatile Apptimize.OnTestRunListener testRunListener;
    private volatile Apptimize.OnTestEnrollmentChangedListener enrollmentListener;
    private volatile String userId;
    private final String anonymousUserId;
    private volatile StateSnapshot snapshot;
    private volatile ExperimentConfig config;
    final EntryCache entryCache = new EntryCache();

    // Cache of the entries derived from the current snapshot.
    class EntryCache {
        /**
         * The values are copied before clearing so that each dropped entry can still be reported
         * as unenrolled. Clearing accessed as well makes the next read of every key count as a
         * first run.
         */
        void invalidate() {
            List<StoreEntry> old = new ArrayList<StoreEntry>(entries.values());
            entries.clear();
            accessed.clear();
            for (StoreEntry entry : old) {
                enrolment(entry, false);
            }
        }
    }

    public ListHandler(String anonymousUserId, String userId) {
        // A null anonymous id is replaced by a random UUID, so getAnonymousUserId never returns
        // null.
        this.anonymousUserId = anonymousUserId != null ? anonymousUserId : UUID.randomUUID().toString();
        this.userId = userId;
        // Takes attribute copy number 1, so the id map already holds one entry after construction.
        snapshotAttributes();
    }

    // entries

    public StoreEntry getEntry(String key) {
        return entries.get(key);
    }

    public void putEntry(String key, StoreEntry entry) {
        // Enrolment is reported only when the key was absent. Replacing an existing entry under
        // the same key reports nothing, even if the new entry is a different test.
        if (entries.put(key, entry) == null) {
            enrolment(entry, true);
        }
    }

    public void removeEntry(String key) {
        // The key leaves accessed even when no entry is stored under it.
        accessed.remove(key);
        StoreEntry entry = entries.remove(key);
        if (entry != null) {
            enrolment(entry, false);
        }
    }

    // the enrolment listener hears of tests only, by test name
    private void enrolment(StoreEntry entry, boolean enrolled) {
        // The volatile listener is read once, so the null check and the call use the same
        // listener.
        Apptimize.OnTestEnrollmentChangedListener l = enrollmentListener;
        if (entry instanceof TestEntry && l != null) {
            String name = ((TestEntry) entry).getIdentifier();
            if (enrolled) {
                l.onEnrolledInTest(name);
            } else {
                l.onUnenrolledInTest(name);
            }
        }
    }

    // the run listeners hear of tests only, by test name
    public void markAccessed(String key) {
        // Any key is marked, but only a TestEntry notifies the listeners. first is true just once
        // per key per round; for example, two reads after reset give true, then false.
        boolean first = accessed.add(key);
        StoreEntry entry = entries.get(key);
        if (entry instanceof TestEntry) {
            String name = ((TestEntry) entry).getIdentifier();
            Apptimize.OnTestRunListener l = testRunListener;
            if (l != null) {
                l.onTestRun(name, first);
            }
            Apptimize.OnExperimentRunListener e = experimentRunListener;
            if (e != null) {
                e.onExperimentRun(name, first);
            }
        }
    }

    public Map<String, ApptimizeTestInfo> getTestInfo() {
        Map<String, ApptimizeTestInfo> result = new HashMap<String, ApptimizeTestInfo>();
        for (Map.Entry<String, StoreEntry> e : entries.entrySet()) {
            if (e.getValue() instanceof TestEntry) {
                TestEntry t = (TestEntry) e.getValue();
                // The map is keyed by the test's identifier rather than the store key, so two keys
                // with the same identifier keep only the one iterated last.
                result.put(t.getIdentifier(), new ApptimizeTestInfo(t.getIdentifier(), t.getMethodName(), accessed.contains(e.getKey())));
            }
        }
        return result;
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo() {
        Map<String, ApptimizeInstantUpdateOrWinnerInfo> result = new HashMap<String, ApptimizeInstantUpdateOrWinnerInfo>();
        for (Map.Entry<String, StoreEntry> e : entries.entrySet()) {
            StoreEntry entry = e.getValue();
            // Test entries and entries reporting usesDefault are left out; the rest are keyed by
            // store key.
            if (!(entry instanceof TestEntry) && !entry.usesDefault()) {
                result.put(e.getKey(), new ApptimizeInstantUpdateOrWinnerInfo(e.getKey(), entry.getType(), entry.getValue()));
            }
        }
        return result;
    }

    // records: each is queued as an event (the queue's work runs on the executor the queue was made with, so its
    // failures are logged there) and tracked to the dashboard

    // the start joins the records to the event queue and to the dashboard's registry
    void setEventPath(EventStore queue, ThreadPoolExecutor executor, EventSink sink) {
        // The executor is written before the queue. Both fields are volatile, so a record that
        // sees a non-null queue also sees the executor.
        queueExecutor = executor;
        eventQueue = queue;
        eventSink = sink;
    }

    public void recordTestKey(String key) {
        // Test keys carry no extra properties.
        record(key, Permission.CORE, Collections.<String, Object>emptyMap());
    }

    public void recordFeatureTime(String feature, double time) {
        // A time travels as a single property under "value".
        record(feature, Permission.CORE, Collections.<String, Object>singletonMap(VALUE, time));
    }

    public void recordElapsedTime(String label, double elapsedTime) {
        record(label, Permission.CORE, Collections.<String, Object>singletonMap(VALUE, elapsedTime));
    }

    public void recordWithAttributes(String name, Permission permission, HashMap<String, Object> someAttributes) {
        record(name, permission, someAttributes);
    }

    private void record(String name, Permission permission, Map<String, Object> properties) {
        final EventStore queue = eventQueue;
        if (queue != null) {
            // The event is built on the caller's thread; only the save is handed to the executor.
            final List<Event> events = Collections.<Event>singletonList(
                    ParamsEventSpec.create().setName(name).setFilter(permission).setExtras(properties).build());
            queueExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // Only RuntimeException is caught and logged; an Error still reaches the
                    // executor.
                    try {
                        queue.getWriteSession().saveEvents(events);
                    } catch (RuntimeException e) {
                        Log2.logErrorGatedThrowable(TAG, "event queue", e);
                    }
                }
            });
        }
        EventSink sink = eventSink;
        if (sink != null) {
            sink.trackEvent(name, permission, properties);
        }
    }

    // attributes

    public void setUserAttributes(Map<String, Object> someAttributes) {
        // Unlike setAttribute and setAttributes, which merge, this drops the whole default scope
        // first and then merges the new map.
        attributes.removeByScope(AttributeScope.DEFAULT);
        attributes.mergeValues(AttributeScope.DEFAULT, someAttributes);
        snapshotAttributes();
    }

    public void setAttribute(AttributeScope scope, String name, Object value) {
        // A copy is taken only when mergeValues returns true, so a merge that reports no change
        // adds no new id.
        if (attributes.mergeValues(scope, Collections.singletonMap(name, value))) {
            snapshotAttributes();
        }
    }

    public void setAttributes(AttributeScope scope, Map<String, Object> someAttributes) {
        if (attributes.mergeValues(scope, someAttributes)) {
            snapshotAttributes();
        }
    }

    public void clearAttributes(AttributeScope scope) {
        // Clearing always takes a new copy, even when the scope was already empty.
        attributes.removeByScope(scope);
        snapshotAttributes();
    }

    public Map<String, Object> getAttributes(AttributeScope scope) {
        return attributes.getScoped(scope);
    }

    public Map<String, Object> getValues(EntryFilter filter) {
        return attributes.filter(filter);
    }

    // Lookup: the user's attributes by name, for the targeting criteria
    @Override
    public Object get(String name) {
        // Targeting criteria see only the default scope.
        return getAttribute(AttributeScope.DEFAULT, name);
    }

    @Override
    public boolean contains(String name) {
        // An attribute whose value is null reads as absent.
        return get(name) != null;
    }

    public Object getAttribute(AttributeScope scope, String key) {
        return attributes.getValue(scope, key);
    }

    // Every attribute state gets an id.
    public Map<Long, Map<String, Object>> getAttributeMapsById() {
        // This is a read-only view over the live map, so copies added later show through it.
        return Collections.unmodifiableMap(attributeMapsById);
    }

    private synchronized void snapshotAttributes() {
        // Synchronized, so the increment and the put happen together and two concurrent changes
        // never share an id.
        attributeMapsById.put(++attributeMapId, attributes.filter(ScopedAttributes.newFilter()));
    }

    // user ids

    public void setUserId(String aUserId) {
        userId = aUserId;
    }

    public String getUserId() {
        return userId;
    }

    public String getAnonymousUserId() {
        return anonymousUserId;
    }

    // listeners

    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener listener) {
        experimentRunListener = listener;
    }

    public void setOnTestRunListener(Apptimize.OnTestRunListener listener) {
        testRunListener = listener;
    }

    public void setOnTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener listener) {
        enrollmentListener = listener;
    }

    public void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.add(listener);
    }

    public void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener listener) {
        processedListeners.remove(listener);
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    // config snapshots (StateListener via HandlerStateListener)

    // A new snapshot: its configs become the entries, those of the test kind TestEntries (the value names the
    // variant's method).
    public void handleChange(StateSnapshot previous, StateSnapshot current) {
        // The snapshot is stored even when it has no configs; in that case the entries are left as
        // they were.
        snapshot = current;
        if (current == null || current.getConfigs() == null) {
            return;
        }
        Map<String, ConfigValue> configs = current.getConfigs();
        // A copy of the keys is iterated, so the keys checked are those present before any removal
        // starts.
        for (String key : new ArrayList<String>(entries.keySet())) {
            if (!configs.containsKey(key)) {
                removeEntry(key);
            }
        }
        // For example, going from configs {a, b} to {b, c} removes a (unenrolled if a test),
        // replaces b silently, and adds c (enrolled if a test).
        for (Map.Entry<String, ConfigValue> e : configs.entrySet()) {
            ConfigValue v = e.getValue();
            // For the test kind, the string form of the config's value becomes the TestEntry's
            // method name.
            putEntry(e.getKey(), !TestEntry.KIND.equals(v.getTypeName()) ? v
                    : new TestEntry(v.getIdentifier(), String.valueOf(v.getValue()), true, EntryCategory.CONFIG, EntrySource.VARIANT));
        }
    }

    public void handleComplete(boolean anyChanged, ClientSession session) {
        // Callbacks re-read only when something changed, but the processed listeners are told
        // after every round.
        if (anyChanged) {
            refresh();
        }
        for (Apptimize.OnExperimentsProcessedListener l : processedListeners) {
            l.onExperimentsProcessed();
        }
    }

    // A new refresh round starts: nothing has been accessed in it yet.
    public void reset() {
        // Entries stay and only the access marks go, so the next markAccessed for each key reports
        // first as true.
        accessed.clear();
    }

    // Tells the callbacks (the presenters) to re-read the bindings.
    public void refresh() {
        // Callbacks run synchronously on the caller's thread, in the order they were added.
        for (Callback c : callbacks) {
            c.call();
        }
    }

    public StateSnapshot getSnapshot() {
        return snapshot;
    }

    public MetaMetaData getMetaMetaData() {
        StateSnapshot s = snapshot;
        // Returns null while no snapshot is stored.
        return s != null ? s.getRecord() : null;
    }

    // experiment config and its actions (presenters)

    public void dispatch(ExperimentConfig aConfig, String aSessionId, Long aTimestamp, boolean refreshNow) {
        // The new config replaces the old one. Without refreshNow, the callbacks see it only at
        // the next refresh.
        config = aConfig;
        if (refreshNow) {
            refresh();
        }
    }

    // the visual changes of the current experiment config
    public List<PathUpdate> getEntries() {
        ExperimentConfig c = config;
        // Returns a copy of the config's entries, or null while no config is set.
        return c != null ? new ArrayList<PathUpdate>(c.getEntries()) : null;
    }

    public List<Action> getBindings() {
        ExperimentConfig c = config;
        // Unlike getEntries, the config's list is returned here without copying.
        return c != null ? c.getActions() : null;
    }
}
