/*
 * Decides whether the network is reachable by combining a persisted enabled flag with a throttled
 * check of Android's active network. The constructor reads the flag from SettingsHub and lets a
 * non-null argument override it. Each setEnabled call stores the flag, passes it to an Invoker
 * built with EventBinder over the session store, and persists it. The last check time and its
 * cached result are static and guarded by the class lock, so all instances share one cache.
 */
package com.apptimize;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityChecker implements ReplicatedComponent {
    private static final String TAG = ConnectivityChecker.class.getSimpleName();

    private final Context appContext;
    private SessionManager sessionManager;
    private boolean enabled = false;
    private Invoker invoker;
    /**
     * Clock time of the last real check. It stays null until the first check and is shared by
     * every caller because it is public and static.
     */
    public static Long lastCheckTime = null;
    /**
     * Result of the last real check, returned unchanged to calls inside the one-second window.
     */
    private static boolean connected;

    public ConnectivityChecker(Context context, Boolean configEnabled, SessionManager sessionManager) {
        this.appContext = context.getApplicationContext();
        this.sessionManager = sessionManager;

        try {
            // Binds an event name from the table to the private setEnabledFlag, which is found by
            // reflection. If the lookup fails, the error is logged and invoker stays null, which
            // setEnabled allows for.
            invoker = new EventBinder(this).bind(lookupStrings[5], ConnectivityChecker.class.getDeclaredMethod("setEnabledFlag", boolean.class)).bind(this.sessionManager.getStore());
        } catch (NoSuchMethodException e) {
            Log2.logErrorGatedThrowable(TAG, lookupStrings[7], e);
        }

        // The stored flag is used unless configEnabled is non-null; in that case setEnabled
        // overrides it and persists the new value.
        enabled = SettingsHub.getInstance().getBoolean(context, lookupStrings[3], false);

        if (configEnabled != null) {
            setEnabled(configEnabled.booleanValue());
        }
    }

    @Override
    public synchronized long getTimestamp() {
        // Reports the flag as 1 or 0, and setEnabled passes this number to the invoker.
        return enabled ? 1L : 0L;
    }

    @Override
    public void refresh() {
    }

    @Override
    public void sendState() {
    }

    @Override
    public void stop() {
    }

    public synchronized boolean isConnected() {
        if (enabled) {
            Log2.logDebugGatedLocal(TAG, lookupStrings[8]);
            return true;
        }

        // Uses the session manager's clock, so the throttle window follows that clock.
        return checkConnectivity(appContext, sessionManager.getClock());
    }

    // The cached result is refreshed at most once per second.
    public static synchronized boolean checkConnectivity(Context applicationContext, Clock clock) {
        int mode = Event.mode;
        long now = clock.now();
        // Example: if a check ran at 5000 ms, calls up to 5999 reuse its result and a call at 6000
        // runs a new check. When no check has run yet, the lookup always runs.
        if (lastCheckTime != null) {
            if (now < lastCheckTime + 1000L) {
                return connected;
            }
        }

        // Without the permission named by the first table entry, the result is set to false and
        // ConnectivityManager is not queried.
        if (applicationContext.getApplicationContext().checkCallingOrSelfPermission(lookupStrings[0]) != PackageManager.PERMISSION_GRANTED) {
            connected = false;
        } else {
            ConnectivityManager connectivityManager = (ConnectivityManager) applicationContext.getSystemService(lookupStrings[1]);

            final NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that is neither connected nor connecting, counts as
            // offline.
            if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
                Log2.logDebugGatedLocal(TAG, lookupStrings[2]);
                connected = false;

                if (mode != 0) {
                    connected = false;
                }

            } else {
                connected = true;
            }

            // Event.mode is read once on entry, and any nonzero value sets the result to false
            // whatever the network state.
            if (mode != 0) {
                connected = false;
            }
        }

        // The time is recorded on every path past the cache, including the permission-denied one,
        // so a denied result is also cached for the window.
        lastCheckTime = now;
        return connected;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    /**
     * Changes only the field, with no invoke and no persisting; this is the method bound in the
     * constructor.
     */
    private synchronized void setEnabledFlag(boolean enabledFlag) {
        this.enabled = enabledFlag;
    }

    public synchronized void setEnabled(boolean enabled) {
        setEnabledFlag(enabled);
        // The invoker is skipped when the constructor could not bind it.
        if (invoker != null) invoker.invoke(lookupStrings[4], getTimestamp(), new Object[]{ Boolean.valueOf(enabled) });
        // Uses the same key the constructor reads, so the next construction reads this value back.
        SettingsHub.getInstance().putBoolean(appContext, lookupStrings[3], enabled);
    }

    /**
     * Filled at class load. Entries are used by index as the permission, the system service, event
     * and settings names, and log text.
     */
    private static final String[] lookupStrings = decode(new String[] { "", "", "", "", "", "", "", "", "" });

    // Decodes the XOR-masked string table.
    private static String[] decode(String[] encoded) {
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++) {
                int mask;
                // Uses this class's own five masks, so position 6 uses 6 % 5 = 1 and mask 124.
                switch (position % 5) {
                    case 0:
                        mask = 68;
                        break;
                    case 1:
                        mask = 124;
                        break;
                    case 2:
                        mask = 127;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    default:
                        mask = 107;
                        break;
                }
                chars[position] = (char) (chars[position] ^ mask);
            }
            encoded[index] = new String(chars).intern();
        }
        return encoded;
    }
}
