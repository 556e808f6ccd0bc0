/*
 * An immutable holder of a name, a type string and a value, all set in the constructor; the value
 * is a plain Object and is never checked against the type.
 */
package com.apptimize;

public class ApptimizeInstantUpdateOrWinnerInfo {
    private final String name;
    private final String type;
    private final Object value;

    public ApptimizeInstantUpdateOrWinnerInfo(String name, String type, Object value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public Object getValue() {
        return value;
    }
}
