/*
 * A predicate over a string-keyed entry; accept returns true to keep the entry.
 */
package com.apptimize;

import java.util.Map;

public interface EntryFilter {
    boolean accept(Map.Entry<String, Object> entry);
}
