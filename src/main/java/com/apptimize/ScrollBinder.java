package com.apptimize;

// Held by the Config that creates the view nodes
class ScrollBinder {
    final Config config;

    ScrollBinder(Config config) {
        this.config = config;
    }
}
