package com.apptimize;

import java.util.Date;

// A Date from a millisecond count; the second argument is an unused access marker.
class TimestampDate extends Date {
    TimestampDate(Long millis, Object unused) {
        super(millis);
    }
}
