/*
 * Holds one store's name with a remote and a local timestamp. When run, it reports a hash mismatch
 * for that store through the client's dispatcher.
 */
package com.apptimize;

// Reports a store whose timestamp still differs from another process's after the grace delay.
class TimestampMismatchTask extends FlagHolder {
    final MessengerServiceClient client;
    final String storeName;
    final long remoteTimestamp;
    final long localTimestamp;

    TimestampMismatchTask(MessengerServiceClient client, String storeName, long remoteTimestamp, long localTimestamp) {
        this.client = client;
        this.storeName = storeName;
        this.remoteTimestamp = remoteTimestamp;
        this.localTimestamp = localTimestamp;
    }

    @Override
    public void run() {
        // The action map gets a null third argument, an empty array, then the remote timestamp and
        // then the local one, in that order.
        client.dispatcher.dispatch(EventKeys.HASH_MISMATCH,
                new ProviderActionMap(client, storeName, null, new Object[0], remoteTimestamp, localTimestamp));
    }
}
