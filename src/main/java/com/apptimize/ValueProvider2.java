package com.apptimize;

// A user attribute of the FilterState
public class ValueProvider2 extends Provider {
    public ValueProvider2(String attributeName) {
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
