/*
 * Creates a SessionManager over a new StateStore that its SessionTracker shares. It then gives the
 * manager's clock to LogClock and the manager to SettingsHub before returning it.
 */
package com.apptimize;

final class SdkInitializer extends ValueProvider<SessionManager> {
    @Override
    public SessionManager getValue() {
        StateStore store = new StateStore();
        SessionManager sessionManager = new SessionManager(store, new TaskFactory(), new SessionTracker(store));
        LogClock.setClock(sessionManager.getClock());
        SettingsHub.setSessionManager(sessionManager);
        return sessionManager;
    }
}
