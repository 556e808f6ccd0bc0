package com.apptimize;

// A constant of the SDK's own namespace (device and app metadata of the FilterState)
public class ConstantProvider extends Provider {
    public ConstantProvider(String constantName) {
        super(constantName);
    }

    @Override
    public Object getValue(FilterState state) {
        return state.getMetadata().get(name);
    }

    @Override
    public boolean comesFromDefaultNamespace(FilterState state) {
        return true;
    }

    @Override
    String jsonKey() {
        return "constant";
    }
}
