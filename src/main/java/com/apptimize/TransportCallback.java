package com.apptimize;

// Told by the session store when the transport may open its connection.
interface TransportCallback {
    void onReady();
}
