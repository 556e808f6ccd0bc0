/*
 * A provider whose value is its own name, whatever the filter state; it is serialized under the
 * "literal" key.
 */
package com.apptimize;

// The literal itself is the data
public class LiteralProvider extends Provider {
    public LiteralProvider(String literal) {
        super(literal);
    }

    @Override
    public Object getValue(FilterState state) {
        return name;
    }

    @Override
    String jsonKey() {
        return "literal";
    }
}
