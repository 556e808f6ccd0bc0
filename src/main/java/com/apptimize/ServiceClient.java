/*
 * Abstract contract for the cross-process channel; subclasses supply binding, event and value
 * reporting, config requests, the reply listener, unregistering and shutdown.
 */
package com.apptimize;

// Client side of the SDK's cross-process channel.
abstract class ServiceClient {
    public abstract int getPid();

    public abstract void bind();

    public abstract void reportEvent(String name, String metricName, long value, Object[] args);

    public abstract void reportValue(String name, String metricName, long value, Object[] args);

    public abstract void setListener(ServiceListener listener);

    public abstract void requestConfig();

    public abstract void unregister();

    public abstract void shutdown();
}
