package com.apptimize;

import java.util.Date;

public class TimestampedValue {

    private final Date date;
    private final String value;

    private TimestampedValue(Date date, String value) {
        this.date = date;
        this.value = value;
    }

    public Date getDate() {
        return date;
    }

    public String getValue() {
        return value;
    }

}
