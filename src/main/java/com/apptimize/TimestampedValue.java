/*
 * Holds a string value together with the Date attached to it; its package-private constructor
 * limits creation to this package.
 */
package com.apptimize;

import java.util.Date;

public class TimestampedValue {

    private final Date date;
    private final String value;

    TimestampedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    public Date getTimestamp() {
        return date;
    }

    public String getValue() {
        return value;
    }

}
