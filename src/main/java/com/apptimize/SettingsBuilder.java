/*
 * Accumulates RemoteSettings values and builds a new RemoteSettings from them. It starts from one
 * settings object's field values, lets later settings override only the fields they set, and can
 * add one attribute entry. Lists and the attribute map are held by reference from the settings
 * they came from.
 */
package com.apptimize;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsBuilder {
    private List<String> disabledKeys;
    private List<String> eventNames;
    private List<String> experimentIds;
    private List<String> featureNames;
    private List<String> variantKeys;
    private List<String> tags;
    private Long sessionTimeout;
    private Long pollInterval;
    private Long cacheExpiry;
    private Long retryDelay;
    /**
     * Takes every field reference as it is, nulls included. createDefault passes
     * RemoteSettings.DEFAULT here.
     */
    public SettingsBuilder(RemoteSettings settings) {
        this.pollInterval = settings.pollInterval;
        this.cacheExpiry = settings.cacheExpiry;
        this.retryDelay = settings.retryDelay;
        this.sessionTimeout = settings.sessionTimeout;
        this.featureNames = settings.featureNames;
        this.eventNames = settings.eventNames;
        this.experimentIds = settings.experimentIds;
        this.variantKeys = settings.variantKeys;
        this.attributes = settings.attributes;
        this.tags = settings.tags;
        this.disabledKeys = settings.disabledKeys;
    }

    private Map<String, String> attributes;

    private static final String attributeKey;
    // XOR-decodes the obfuscated literal
    static {
        char[] chars = "".toCharArray();
        int position = 0;
        while (position < chars.length) {
            int key;
            switch (position % 5) {
                case 0:
                    key = 4;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 17;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 46;
                    break;
            }
            chars[position] = (char) (chars[position] ^ key);
            position++;
        }

        attributeKey = (new String(chars)).intern();
    }

    public static SettingsBuilder createDefault() {
        return new SettingsBuilder(RemoteSettings.DEFAULT);
    }

    /**
     * A null argument changes nothing. Otherwise each non-null field replaces the builder's value,
     * and null fields keep it. Example: with pollInterval 30, merging settings whose pollInterval
     * is null and cacheExpiry is 60 keeps 30 and sets cacheExpiry to 60. Lists and maps are
     * replaced whole, not combined.
     */
    public SettingsBuilder merge(RemoteSettings settings) {
        if (settings == null) {
            return this;
        } else {
            if (settings.pollInterval != null) {
                this.pollInterval = settings.pollInterval;
            }

            if (settings.cacheExpiry != null) {
                this.cacheExpiry = settings.cacheExpiry;
            }

            if (settings.retryDelay != null) {
                this.retryDelay = settings.retryDelay;
            }

            if (settings.sessionTimeout != null) {
                this.sessionTimeout = settings.sessionTimeout;
            }

            if (settings.featureNames != null) {
                this.featureNames = settings.featureNames;
            }

            if (settings.eventNames != null) {
                this.eventNames = settings.eventNames;
            }

            if (settings.experimentIds != null) {
                this.experimentIds = settings.experimentIds;
            }

            if (settings.variantKeys != null) {
                this.variantKeys = settings.variantKeys;
            }

            if (settings.attributes != null) {
                this.attributes = settings.attributes;
            }

            if (settings.tags != null) {
                this.tags = settings.tags;
            }

            if (settings.disabledKeys != null) {
                this.disabledKeys = settings.disabledKeys;
            }

            return this;
        }
    }

    /**
     * A null value is ignored. The map is copied before the put, so the map shared with the source
     * settings stays unchanged. attributes must be non-null here, because the HashMap copy
     * constructor rejects null. An existing entry under attributeKey is overwritten.
     */
    public SettingsBuilder withAttribute(String value) {
        if (value != null) {
            Map updated = new HashMap(this.attributes);
            updated.put(attributeKey, value);
            this.attributes = updated;
        }

        return this;
    }

    /**
     * Arguments are positional and follow the constructor order, not the field declaration order.
     * Reordering them would silently swap values of the same type.
     */
    public RemoteSettings build() {
        return new RemoteSettings(this.pollInterval, this.cacheExpiry, this.retryDelay, this.sessionTimeout, this.featureNames, this.eventNames, this.experimentIds, this.variantKeys, this.attributes, this.tags, this.disabledKeys);
    }
}
