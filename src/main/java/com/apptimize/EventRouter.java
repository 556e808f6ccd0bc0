package com.apptimize;

// Owner of an ObjectThreadLocal; no caller needs a member.
class EventRouter {
}
