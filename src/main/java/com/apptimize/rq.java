package com.apptimize;

import android.util.Base64;

// Decodes an embedded payload.
class rq {
    static byte[] a(String encoded) {
        return Base64.decode(encoded, Base64.DEFAULT);
    }
}
