package com.apptimize;

import java.util.Properties;

// Options an app passes to the SDK at setup.
public class ApptimizeOptions {
    public enum LogLevel {
        VERBOSE, DEBUG, INFO, WARNING, ERROR;

        public String getTag() {
            return name();
        }
    }

    private String deviceName;
    private String serverUrl;
    private final Properties properties = new Properties();

    public ApptimizeOptions setDeviceName(String deviceName) {
        this.deviceName = deviceName;
        return this;
    }

    public String getDeviceName() {
        return deviceName;
    }

    // The dashboard's websocket address; with none set the SDK does not connect.
    public ApptimizeOptions setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    // The Properties that ApptimizeManager validates and reads.
    public Properties getProperties() {
        return properties;
    }
}
