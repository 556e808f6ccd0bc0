/*
 * Base of the event specs. The constructor copies the common fields from a builder and assigns a
 * process-wide id. toJson writes those fields plus a data object that each subclass fills through
 * writeData, and getId reads the id back from stored JSON.
 */
package com.apptimize;

import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

// Base of the event specs: the fields common to every builder, an id, and the spec's own data.
public abstract class Event {
    // opaque flow flags read by other classes (0 in normal flow)
    public static int guard;
    public static int flag;
    public static int mode;
    public static int state;
    public static int SCRIPT;

    /**
     * Ids are seeded from the clock when the class loads and then increase by one per event,
     * atomically, so concurrent constructors get distinct ids; a seed of 1000 gives 1000, 1001,
     * 1002.
     */
    private static final AtomicLong nextId = new AtomicLong(System.currentTimeMillis());

    private static final String ID = "id";
    private static final String KIND = "kind";
    private static final String LABEL = "label";
    private static final String DELAY = "delay";
    private static final String TIMEOUT = "timeout";
    private static final String START = "start";
    private static final String END = "end";
    private static final String INTERVAL = "interval";
    private static final String PROPERTIES = "properties";
    private static final String FILTER = "filter";
    private static final String DATA = "data";

    final long id;
    private final EventContext context;
    private final String label;
    private final long delay;
    private final long timeout;
    private final long startTime;
    private final long endTime;
    private final long interval;
    private final java.util.Map<String, Object> properties;
    private final Permission filter;

    protected Event(BaseBuilder<?, ?> builder) {
        this.id = nextId.getAndIncrement();
        this.context = builder.getContext();
        this.label = builder.getLabel();
        this.delay = builder.getDelay();
        this.timeout = builder.getTimeout();
        this.startTime = builder.getStartTime();
        this.endTime = builder.getEndTime();
        this.interval = builder.getInterval();
        this.properties = builder.getProperties();
        this.filter = builder.getFilter();
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(ID, id);
        // kind, properties and filter are written only when set. putOpt also leaves out a null
        // label, so readers must treat these keys as optional.
        if (context != null) {
            // The kind is the EventContext constant's name, for example ITEM_LIST.
            json.put(KIND, context.toString());
        }
        json.putOpt(LABEL, label);
        json.put(DELAY, delay);
        json.put(TIMEOUT, timeout);
        json.put(START, startTime);
        json.put(END, endTime);
        json.put(INTERVAL, interval);
        if (properties != null) {
            // The map's entries become a nested JSON object.
            json.put(PROPERTIES, new JSONObject(properties));
        }
        if (filter != null) {
            // Only the filter's key is stored, not the filter itself.
            json.put(FILTER, filter.getKey());
        }
        // data is always present, even when a subclass writes nothing into it.
        JSONObject data = new JSONObject();
        writeData(data);
        json.put(DATA, data);
        return json;
    }

    // reads back the id of an event stored by toJson()
    public static long getId(JSONObject json) throws JSONException {
        // Throws JSONException when the stored object has no id.
        return json.getLong(ID);
    }

    /**
     * Subclasses write their own fields into the data object; toJson calls this after writing the
     * common fields.
     */
    protected abstract void writeData(JSONObject data) throws JSONException;
}
