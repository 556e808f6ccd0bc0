package com.apptimize;

// Listener a ServiceClient holds for its service's replies.
interface ServiceListener {
}
