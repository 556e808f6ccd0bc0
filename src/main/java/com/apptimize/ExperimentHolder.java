/*
 * Keeps one experiment's variant settings, always rebuilt so they carry the experiment key as an
 * attribute. The constructor starts from the default settings, then looks up setVariant by
 * reflection and binds it through an EventBinder to the session store, so store events can push
 * new variants in. setVariant and reloadVariant replace the variant, notify the single listener
 * and fire the invoker with a checksum-based timestamp. All methods that change or read the
 * variant share this object's monitor, except getTimestamp.
 */
package com.apptimize;

import org.json.JSONException;

import java.lang.reflect.Method;

/**
 * Holds an experiment name and its variant settings.
 */
public class ExperimentHolder implements ReplicatedComponent {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag = ExperimentHolder.class.getSimpleName();

    private String experimentKey;
    private RemoteSettings variant;
    private SessionManager sessionManager;
    private ChangeListener listener;
    private Invoker invoker;

    /**
     * Only one listener is kept. A second call logs an error but still replaces the first
     * listener.
     */
    public synchronized void setListener(ChangeListener listener) {
        if (this.listener != null) {
            Log2.logError(logTag, strings[3]);
        }
        this.listener = listener;
    }

    public ExperimentHolder(SessionManager sessionManager, String experimentName) {
        this.sessionManager = sessionManager;
        this.experimentKey = experimentName;

        // The key is applied here so that getVariant already carries it before any store event
        // arrives.
        SettingsBuilder localCopy = new SettingsBuilder(RemoteSettings.DEFAULT);
        localCopy.withAttribute(experimentKey);
        variant = localCopy.build();

        // prepare to notify when this variant changes
        try {
            Method method = ExperimentHolder.class.getDeclaredMethod("setVariant", RemoteSettings.class);
            // If the reflective lookup fails, invoker stays null. The constructor still finishes
            // after logging.
            invoker = new EventBinder(this).bind(strings[0], method).bind(sessionManager.getStore());
        } catch (NoSuchMethodException e) {
            Log2.logDebugLocalThrowable(logTag, strings[1], e);
        }
    }

    /**
     * @return checksum of the variant's settings, or 0 if it cannot be computed.
     */
    @Override
    public long getTimestamp() {
        // The checksum is taken over the unwrapped JSON of the variant, so equal settings give
        // equal timestamps. On a JSON error the error is dispatched as an event and 0 is returned.
        try {
            return ChecksumUtil.checksum(JsonUtils.unwrapJson(variant.toJson()));
        } catch (JSONException e1) {
            sessionManager.getEvents().dispatch(EventKeys.JSON_ERROR, e1);
            return 0;
        }
    }

    /**
     * sendState, stop and refresh do nothing for this component.
     */
    @Override
    public void sendState() {

    }

    @Override
    public void stop() {

    }

    @Override
    public void refresh() {

    }

    /**
     * Rebuilds the variant from its current contents merged with the empty settings, then applies
     * the key again. It goes through setVariant so the listener and invoker fire. The nested
     * synchronized call is allowed because Java monitors are reentrant.
     */
    public synchronized void reloadVariant() {
        SettingsBuilder builder = new SettingsBuilder(variant);

        builder.merge(RemoteSettings.EMPTY);
        builder.withAttribute(experimentKey);
        RemoteSettings newVariant = builder.build();
        setVariant(newVariant);
    }

    public synchronized void setVariant(RemoteSettings variant) {
        // The caller's settings are copied rather than stored, so the key attribute is added to
        // the copy only.
        SettingsBuilder localCopyOriginal = new SettingsBuilder(variant);

        localCopyOriginal.withAttribute(experimentKey);
        this.variant = localCopyOriginal.build();
        if (listener != null) {
            // The listener is called while this object's lock is held.
            listener.onChanged();
        }

        // The argument is passed exactly as received, not the rebuilt copy stored in this.variant.
        invoker.invoke(strings[2], getTimestamp(), new Object[]{variant});
    }

    public synchronized RemoteSettings getVariant() {
        return variant;
    }

    // XOR decoding of the class's string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 15;
                    break;
                case 1:
                    key = 79;
                    break;
                case 2:
                    key = 77;
                    break;
                case 3:
                    key = 89;
                    break;
                default:
                    key = 39;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
