package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Root steps of selector paths: an activity, popup or tracked object, named by its kind and classes.
 */
class ActionFactory {

    static Action create(String kind, Class<?> type, Class<?> owner) {
        return createIndexed(kind, type, owner, null);
    }

    static Action createIndexed(String kind, Class<?> type, Class<?> owner, Integer index) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("kind", kind);
        properties.put("class", type.getName());
        if (owner != null) {
            properties.put("owner", owner.getName());
        }
        if (index != null) {
            properties.put("index", index);
        }
        return new Action(properties);
    }
}
