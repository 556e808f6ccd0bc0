/*
 * Supplies the value of one named user attribute from a FilterState's attributes and serializes
 * under the JSON key "value".
 */
package com.apptimize;

// A user attribute of the FilterState
public class AttributeProvider extends Provider {
    public AttributeProvider(String attributeName) {
        super(attributeName);
    }

    @Override
    public Object getValue(FilterState state) {
        return state.getAttributes().get(name);
    }

    @Override
    String jsonKey() {
        return "value";
    }
}
