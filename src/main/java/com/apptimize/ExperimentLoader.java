/*
 * Makes sure that every key an experiment config needs is loaded, then runs a completion callback.
 * Each load first works out the required keys from the config and the filter state that matches
 * its version, and registers them with the owner. It then runs the callback at once when nothing
 * is missing, or else submits one fetch task per missing key to the owner's executor.
 */
package com.apptimize;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

class ExperimentLoader implements ElementLoader {
    private static final String message;
    /**
     * Supplies the state source, the executor and the map of keys already loaded.
     */
    final SettingsOwner owner;

    static {
        message = decode("");
    }

    private ExperimentLoader(SettingsOwner settingsOwner) {
        this.owner = settingsOwner;
    }

    /**
     * The access tag is not used; it only selects this constructor.
     */
    ExperimentLoader(SettingsOwner settingsOwner, AccessTag accessTag) {
        this(settingsOwner);
    }

    @Override
    public void loadAsync(ParsedElement element, FlagHolder flagHolder) {
        loadWithMode(element, flagHolder, LoadMode.ASYNC);
    }

    @Override
    public void loadSync(ParsedElement element, FlagHolder flagHolder) {
        loadWithMode(element, flagHolder, LoadMode.SYNC);
    }

    private FilterState findState(ParsedElement element) {
        // The filter state is looked up by the element's version in the owner's current state.
        return this.owner.stateSource.current().find(element.getVersion());
    }

    private void submitTask(String key, ListFetchListener listener) {
        this.owner.executor.submit(new FetchTask(this, key, listener));
    }

    private void loadWithMode(ParsedElement element, FlagHolder flagHolder, LoadMode mode) {
        int flowState = Event.state;
        // An element that is not an ExperimentConfig has nothing to load, so the callback runs
        // straight away in both modes.
        if (!(element instanceof ExperimentConfig)) {
            flagHolder.run();
            return;
        }
        Set<String> requiredKeys;
        try {
            requiredKeys = SettingsOwner.requiredKeys((ExperimentConfig) element, findState(element));
        } catch (ConfigException e) {
            Log2.logWarningGatedThrowable(SettingsOwner.TAG, message, e);
            // When the required keys cannot be worked out, only synchronous loads run the
            // callback; asynchronous loads return without running it.
            if (mode == LoadMode.SYNC) {
                flagHolder.run();
            }
            return;
        }
        SettingsOwner.registerKeys(this.owner, requiredKeys);
        HashSet missingKeys = new HashSet(requiredKeys);
        // Keys already present in the owner's loaded map are removed, so only the missing ones are
        // fetched.
        missingKeys.removeAll(this.owner.loaded.keySet());
        if (missingKeys.isEmpty()) {
            flagHolder.run();
            if (flowState == 0) {
                return;
            }
        }
        // All tasks share one counter that starts at the number of missing keys; for example,
        // three missing keys give three tasks and a counter starting at 3.
        AtomicInteger remaining = new AtomicInteger(missingKeys.size());
        for (String key : (Set<String>) missingKeys) {
            submitTask(key, new CompletionCounter(this, remaining, flagHolder, mode));
            if (flowState != 0) {
                break;
            }
        }
    }

    // Strings are stored XOR-encoded with a five-step rotating key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        int index = 0;
        while (index < chars.length) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 1;
                    break;
                case 1:
                    key = 36;
                    break;
                case 2:
                    key = 27;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 16;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
            index++;
        }
        return new String(chars).intern();
    }
}
