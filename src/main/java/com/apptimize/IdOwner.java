package com.apptimize;

// Something with a numeric id, seeding an IdSet
class IdOwner {
    private final long id;

    IdOwner(long id) {
        this.id = id;
    }

    long getId() {
        return id;
    }
}
