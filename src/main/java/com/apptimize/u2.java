package com.apptimize;

import java.util.Arrays;
import java.util.List;

// Payload of r3's events: what was detected or what failed, with its details.
class u2 {
    final List<String> details;

    u2(String... details) {
        this.details = Arrays.asList(details);
    }

    @Override
    public String toString() {
        return details.toString();
    }
}
