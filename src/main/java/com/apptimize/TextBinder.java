package com.apptimize;

// Held by the Config that creates the view nodes
class TextBinder {
    final Config config;

    TextBinder(Config config) {
        this.config = config;
    }
}
