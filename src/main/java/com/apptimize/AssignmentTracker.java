/*
 * Records which rule/variant assignments were made and which flag keys were seen, holding them in
 * an AssignmentCache and reporting changes through an Invoker bound by reflection to the session
 * store. The constructor builds a Manager, registers a TrackerListener under its config key, binds
 * recordSeen and recordAssignment, then loads state with refresh. update and track stamp new data
 * with the session clock, and only calls for which the cache's add method returns true reach the
 * recorder, each tagged with the checksum from getTimestamp. All cache access holds the instance
 * lock.
 */
package com.apptimize;

import java.util.Map;
import java.util.Set;
import java.util.zip.Adler32;

public class AssignmentTracker implements ReplicatedComponent {
    static final String TAG = AssignmentTracker.class.getSimpleName();

    private SessionManager settings;
    private Manager manager;
    AssignmentCache cache = new AssignmentCache();
    private Invoker recorder;

    private static final String[] strings;

    // Strings are stored XOR-encoded with a five-character key.
    static {
        // Each character is XORed with the key value picked by its index modulo 5, so index 7 uses
        // the third value; each result is interned.
        final String[] encoded = { "", "", "", "", "" };
        final String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            final char[] chars = encoded[n].toCharArray();
            int i = 0;
            while (i < chars.length) {
                final int key;
                switch (i % 5) {
                    case 0:
                        key = 104;
                        break;
                    case 1:
                        key = 68;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 52;
                        break;
                    default:
                        key = 93;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
                i++;
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    public AssignmentTracker(S2Provider store, SessionManager settings) {
        this.settings = settings;
        manager = new Manager(this, store, settings);
        manager.register(Manager.CONFIG_KEY, new TrackerListener(this));
        try {
            // Both methods are looked up by exact parameter types, so changing the signature of
            // recordSeen or recordAssignment makes getDeclaredMethod throw here.
            recorder = new EventBinder(this)
                    .bind(strings[3], AssignmentTracker.class.getDeclaredMethod("recordSeen", Set.class, long.class))
                    .bind(strings[1], AssignmentTracker.class.getDeclaredMethod("recordAssignment", long.class, long.class, long.class))
                    .bind(settings.getStore());
        } catch (NoSuchMethodException e) {
            Log2.logErrorThrowable(TAG, strings[2], e);
        }
        refresh();
    }

    @Override
    public synchronized long getTimestamp() {
        // The value is an Adler32 folded from the checksum of the assignment map and then that of
        // the seen set; it is a content checksum, not a clock reading.
        final Adler32 checksum = new Adler32();
        ChecksumUtil.updateChecksum(checksum, ChecksumUtil.checksum(cache.getAssignments()));
        ChecksumUtil.updateChecksum(checksum, ChecksumUtil.checksum(cache.getSeen()));
        return checksum.getValue();
    }

    @Override
    public void stop() {
        settings.getStore().flush();
        manager.stop();
    }

    @Override
    public void sendState() {
        // Flushing first brings the store up to date before the recorder is invoked with the cache
        // checksum.
        settings.getStore().flush();
        recorder.invoke(strings[1], getTimestamp());
    }

    @Override
    public synchronized void refresh() { manager.load(); }

    protected synchronized void update(StateSnapshot snapshot) {
        // A null snapshot records a null id set, still stamped with the current clock time.
        Set<Long> ids = (snapshot == null) ? null : snapshot.getFlagKeys();
        long timestamp = settings.getClock().now();
        recordSeen(ids, timestamp);
    }

    private synchronized void recordSeen(Set<Long> ids, long ts) {
        if (cache.addSeen(ids, ts)) recorder.invoke(strings[0], getTimestamp(), ids, ts);
    }

    protected synchronized boolean track(long rule, long variant) {
        long ts = settings.getClock().now();
        return recordAssignment(rule, variant, ts);
    }

    private synchronized boolean recordAssignment(long rule, long variant, long ts) {
        // The boolean from addAssignment is both the return value and the gate for reporting, so
        // track tells its caller whether the cache reported a difference.
        boolean different = cache.addAssignment(rule, variant, ts);
        if (different) recorder.invoke(strings[4], getTimestamp(), rule, variant, ts);
        return different;
    }

    protected synchronized boolean isTracked(long rule) { return cache.contains(rule); }

    protected synchronized Map<Long, Long> getAssignments() { return cache.getAssignments(); }
}
