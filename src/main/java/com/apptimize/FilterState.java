/*
 * Holds an immutable snapshot of filter inputs. The constructor copies the attribute, metadata,
 * flag and group maps and every entry map into new containers wrapped as unmodifiable, so later
 * changes to the caller's collections do not show here. The with-methods build a new instance that
 * changes one field and passes the rest back through the constructor, which copies them again.
 * equals compares every field, and toString formats a subset of them.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterState {
    /**
     * The decoded format string receives seven arguments in toString: the identity string, the
     * source, attributes, metadata, flags, entries and version.
     */
    private static final String TO_STRING_FORMAT = decode("", new int[] {47, 14, 82, 111, 23});
    private final Map<String, Object> attributes;
    private final Map<String, Boolean> flags;
    private final Map<String, Set<String>> groups;
    private final List<Map<String, Object>> entries;
    private final Map<String, Object> metadata;
    private final Lookup source;
    private final RemoteSettings settings;
    private final int version;

    public FilterState(Lookup lookup, Map<String, Object> attributes, Map<String, Object> metadata, Map<String, Boolean> flags, List<Map<String, Object>> entries, Map<String, Set<String>> groups, RemoteSettings remoteSettings, int version) {
        this.source = lookup;
        // The copies are shallow: the map is new, but the value objects are shared with the
        // caller.
        this.attributes = Collections.unmodifiableMap(new HashMap(attributes));
        this.metadata = Collections.unmodifiableMap(new HashMap(metadata));
        this.flags = Collections.unmodifiableMap(new HashMap(flags));
        ArrayList arrayList = new ArrayList();
        // Each entry map is copied on its own, so the list holds its own maps rather than the
        // caller's.
        for (Map entry : entries) {
            arrayList.add(new HashMap(entry));
        }
        this.entries = Collections.unmodifiableList(arrayList);
        // Only the outer map is copied; the Set values are the caller's instances.
        this.groups = Collections.unmodifiableMap(new HashMap(groups));
        this.version = version;
        this.settings = remoteSettings;
    }

    // Reverses the XOR encoding of the format string
    private static String decode(String encoded, int[] key) {
        char[] chars = encoded.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            chars[pos] = (char) (chars[pos] ^ key[pos % key.length]);
        }
        return new String(chars).intern();
    }

    public FilterState withFlags(Map<String, Boolean> flags) {
        // The source and settings are passed by reference; every map and list is copied again by
        // the constructor, so each with-call costs a full copy.
        return new FilterState(this.source, this.attributes, this.metadata, flags, this.entries, this.groups, this.settings, this.version);
    }

    public FilterState withGroups(Map<String, Set<String>> groups) {
        return new FilterState(this.source, this.attributes, this.metadata, this.flags, this.entries, groups, this.settings, this.version);
    }

    public FilterState withVersion(int version) {
        return new FilterState(this.source, this.attributes, this.metadata, this.flags, this.entries, this.groups, this.settings, version);
    }

    public Lookup getSource() {
        return this.source;
    }

    public Map<String, Object> getAttributes() {
        return this.attributes;
    }

    public Map<String, Object> getMetadata() {
        return this.metadata;
    }

    public Map<String, Boolean> getFlags() {
        return this.flags;
    }

    public Map<String, Set<String>> getGroups() {
        return this.groups;
    }

    public RemoteSettings getSettings() {
        return this.settings;
    }

    public List<Map<String, Object>> getEntries() {
        return this.entries;
    }

    public int getVersion() {
        return this.version;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof FilterState)) {
            return false;
        }
        FilterState filterState = (FilterState) obj;
        // Attributes and metadata are compared with CollectionUtil.mapsEqual, while flags, entries
        // and groups use their own equals; the first mismatch short-circuits to false.
        if (!this.source.equals(filterState.getSource()) || !CollectionUtil.mapsEqual(this.attributes, filterState.getAttributes()) || !CollectionUtil.mapsEqual(this.metadata, filterState.getMetadata()) || !this.flags.equals(filterState.getFlags()) || !this.entries.equals(filterState.getEntries()) || !this.groups.equals(filterState.getGroups()) || !this.settings.equals(filterState.getSettings()) || this.version != filterState.getVersion()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // super.toString yields the default class-and-hash form; groups and settings are left out
        // of the text.
        return String.format(TO_STRING_FORMAT, new Object[]{super.toString(), this.source, this.attributes, this.metadata, this.flags, this.entries, Integer.valueOf(this.version)});
    }
}
