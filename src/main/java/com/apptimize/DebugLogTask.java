package com.apptimize;

import java.util.TimerTask;

// DebugLogger's periodic task: sends the session info.
class DebugLogTask extends TimerTask {
    @Override
    public void run() {
        DebugLogger.sendSessionInfo();
    }
}
