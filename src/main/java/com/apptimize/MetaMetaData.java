/*
 * Immutable record of an applied config element plus session, name, hash, device, client version,
 * owner, local flag, active key ids and a time in milliseconds, round-tripped through JSON.
 * fromJson and toJson use the same key constants, so a record written by toJson reads back with
 * the same keys. getItems flattens the toJson output into name/value items, and getSequence reads
 * the version from the element.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The state record: the applied config element with where, when and by whom it was applied. */
public class MetaMetaData {
    private static final String SESSION_ID = "sessionId";
    private static final String NAME = "name";
    private static final String HASH = "hash";
    private static final String DEVICE_ID = "deviceId";
    private static final String CLIENT_VERSION = "clientVersion";
    private static final String ELEMENT = "element";
    private static final String ACTIVE_KEYS = "activeKeys";
    private static final String OWNER = "owner";
    private static final String LOCAL = "local";
    private static final String TIMESTAMP = "timestamp";

    private final String sessionId;
    private final String name;
    private final String hash;
    private final String deviceId;
    private final String clientVersion;
    private final ParsedElement element;
    /**
     * Always a private HashSet, never null: empty when the constructor got null.
     */
    private final Set<Long> activeKeys;
    private final String owner;
    private final boolean local;
    /**
     * Boxed so a record read from JSON without a timestamp keeps null; the public constructor
     * always fills it with System.currentTimeMillis.
     */
    private final Long timestamp;

    public MetaMetaData(String sessionId, String name, String hash, String deviceId, String clientVersion, ParsedElement element, Set<Long> activeKeys, String owner, boolean local) {
        this(sessionId, name, hash, deviceId, clientVersion, element, activeKeys, owner, local, System.currentTimeMillis());
    }

    private MetaMetaData(String sessionId, String name, String hash, String deviceId, String clientVersion, ParsedElement element, Set<Long> activeKeys, String owner, boolean local, Long timestamp) {
        this.sessionId = sessionId;
        this.name = name;
        this.hash = hash;
        this.deviceId = deviceId;
        this.clientVersion = clientVersion;
        this.element = element;
        // Copying means later changes to the caller's set do not reach the record.
        this.activeKeys = activeKeys == null ? new HashSet<Long>() : new HashSet<Long>(activeKeys);
        this.owner = owner;
        this.local = local;
        this.timestamp = timestamp;
    }

    public static MetaMetaData fromJson(JSONObject json, SessionManager session) throws JSONException {
        Set<Long> keys = new HashSet<Long>();
        // optJSONArray returns null for a missing or non-array value, which the loop condition
        // turns into an empty key set.
        JSONArray array = json.optJSONArray(ACTIVE_KEYS);
        for (int i = 0; array != null && i < array.length(); i++) {
            // getLong throws JSONException for an entry that is neither a number nor a numeric
            // string, failing the whole parse.
            keys.add(array.getLong(i));
        }
        // Optional strings default to null rather than an empty string, so toJson's putOpt drops
        // them again; "element" is required and getJSONObject throws without it; "local" defaults
        // to false.
        return new MetaMetaData(json.optString(SESSION_ID, null), json.optString(NAME, null), json.optString(HASH, null),
            json.optString(DEVICE_ID, null), json.optString(CLIENT_VERSION, null),
            ParsedElement.fromJson(json.getJSONObject(ELEMENT), session), keys, json.optString(OWNER, null),
            json.optBoolean(LOCAL), json.has(TIMESTAMP) ? json.getLong(TIMESTAMP) : null);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // putOpt skips null values, so absent strings and a null timestamp leave no key at all.
        json.putOpt(SESSION_ID, sessionId);
        json.putOpt(NAME, name);
        json.putOpt(HASH, hash);
        json.putOpt(DEVICE_ID, deviceId);
        json.putOpt(CLIENT_VERSION, clientVersion);
        json.put(ELEMENT, element.toJson());
        // Array order follows HashSet iteration, so the same ids may be written in different
        // orders.
        json.put(ACTIVE_KEYS, new JSONArray(activeKeys));
        json.putOpt(OWNER, owner);
        json.put(LOCAL, local);
        json.putOpt(TIMESTAMP, timestamp);
        return json;
    }

    // the record's fields as name/value items (debug log)
    public List<AttributeItem> getItems() throws JSONException {
        JSONObject json = toJson();
        List<AttributeItem> items = new ArrayList<AttributeItem>();
        // Items come out in the JSONObject's key iteration order, with the element and key array
        // as nested JSON values.
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            items.add(new AttributeItem(key, json.get(key)));
        }
        return items;
    }

    public ParsedElement getElement() {
        return element;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getHash() {
        return hash;
    }

    public String getOwner() {
        return owner;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    // the record's header: its sequence is the element's version
    public MetaMetaData getHeader() {
        // Returns this same record, not a copy.
        return this;
    }

    public int getSequence() {
        // Records loaded from JSON report the version of the parsed stored element.
        return element.getVersion();
    }
}
