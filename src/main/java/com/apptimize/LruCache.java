package com.apptimize;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * map that is limited in size and expires old values
 * <K> - key
 * <V> - value
 */
public class LruCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public LruCache(int sizeLimit) {
        super(sizeLimit, 0.75f, true);
        maxSize = sizeLimit;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry eldest) {
        return size() > maxSize;
    }
}
