package com.apptimize;

// Strict selector comparison: no fallback values, every property must be on the candidate itself
class EmptyValueLookup implements ValueLookup {
    @Override
    public Object lookup(String name) {
        return null;
    }
}
