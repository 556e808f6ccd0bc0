package com.apptimize;

// A code variable declared by the app; its value comes from the config (ApptimizeManager.getValue).
public class ApptimizeVar<T> {
    final String name;
    final String type;
    final String nestedType;
    final T defaultValue;

    // Type names of the variables read by the typed loaders.
    static final String BOOLEAN = Boolean.class.getSimpleName();
    static final String INTEGER = Integer.class.getSimpleName();
    static final String DOUBLE = Double.class.getSimpleName();

    public ApptimizeVar(String name, String type, String nestedType, T defaultValue) {
        this.name = name;
        this.type = type;
        this.nestedType = nestedType;
        this.defaultValue = defaultValue;
    }
}
