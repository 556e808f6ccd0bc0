package com.apptimize;

import java.util.HashMap;
import java.util.Map;

/**
 * Child steps of selector paths: a view, by its class and its position among its siblings.
 */
class SelectorFactory {

    static Action create(Class<?> viewClass, String kind, Integer index) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("kind", kind);
        properties.put("class", viewClass.getName());
        if (index != null) {
            properties.put("index", index);
        }
        return new Action(properties);
    }
}
