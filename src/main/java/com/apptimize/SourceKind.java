/*
 * Three plain constants, CACHED, REMOTE and LOCAL, with no fields or behavior.
 */
package com.apptimize;

enum SourceKind {
    CACHED, REMOTE, LOCAL
}
