package com.apptimize;

/** An assignment: the variant a variable was given. */
class Bucket {
    final long variantId;
    final String variableName;

    Bucket(long variantId, String variableName) {
        this.variantId = variantId;
        this.variableName = variableName;
    }
}
