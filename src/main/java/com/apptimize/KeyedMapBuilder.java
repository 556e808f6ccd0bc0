/*
 * Builder for CustomEventSpec that adds a key string and an extras map to the common fields. The
 * extras are kept apart from the base properties map, so both can be set on one builder.
 */
package com.apptimize;

import java.util.Map;

public abstract class KeyedMapBuilder<T extends KeyedMapBuilder<T>> extends BaseBuilder<T, CustomEventSpec> {
    private String key;
    /**
     * Stored by reference, not copied, and null if never set.
     */
    private Map<String, Object> extras;

    public KeyedMapBuilder(EventContext context) {
        super(context);
    }

    public T setKey(String key) {
        this.key = key;
        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return self();
    }

    /**
     * Package-private, so only code in this package reads the key back.
     */
    String getKey() {
        return key;
    }

    Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public CustomEventSpec build() {
        return new CustomEventSpec(this);
    }
}
