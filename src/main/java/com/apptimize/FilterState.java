package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FilterState {
    private static final String TO_STRING_FORMAT = decode("", new int[] {47, 14, 82, 111, 23});
    private final Map<String, Object> attributes;
    private final Map<String, Boolean> flags;
    private final Map<String, Set<String>> groups;
    private final List<Map<String, Object>> entries;
    private final Map<String, Object> metadata;
    private final Lookup source;
    private final RemoteSettings settings;
    private final int version;

    public FilterState(Lookup lookup, Map<String, Object> map, Map<String, Object> map2, Map<String, Boolean> map3, List<Map<String, Object>> list, Map<String, Set<String>> map4, RemoteSettings remoteSettings, int i) {
        this.source = lookup;
        this.attributes = Collections.unmodifiableMap(new HashMap(map));
        this.metadata = Collections.unmodifiableMap(new HashMap(map2));
        this.flags = Collections.unmodifiableMap(new HashMap(map3));
        ArrayList arrayList = new ArrayList();
        for (Map hashMap : list) {
            arrayList.add(new HashMap(hashMap));
        }
        this.entries = Collections.unmodifiableList(arrayList);
        this.groups = Collections.unmodifiableMap(new HashMap(map4));
        this.version = i;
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

    public FilterState withFlags(Map<String, Boolean> map) {
        return new FilterState(this.source, this.attributes, this.metadata, map, this.entries, this.groups, this.settings, this.version);
    }

    public FilterState withGroups(Map<String, Set<String>> map) {
        return new FilterState(this.source, this.attributes, this.metadata, this.flags, this.entries, map, this.settings, this.version);
    }

    public FilterState withVersion(int i) {
        return new FilterState(this.source, this.attributes, this.metadata, this.flags, this.entries, this.groups, this.settings, i);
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
        if (!this.source.equals(filterState.getSource()) || !CollectionUtil.mapsEqual(this.attributes, filterState.getAttributes()) || !CollectionUtil.mapsEqual(this.metadata, filterState.getMetadata()) || !this.flags.equals(filterState.getFlags()) || !this.entries.equals(filterState.getEntries()) || !this.groups.equals(filterState.getGroups()) || !this.settings.equals(filterState.getSettings()) || this.version != filterState.getVersion()) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return String.format(TO_STRING_FORMAT, new Object[]{super.toString(), this.source, this.attributes, this.metadata, this.flags, this.entries, Integer.valueOf(this.version)});
    }
}
