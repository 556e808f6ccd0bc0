/*
 * Puts the app into one rollout stage, held in static state. resolveStage must run first; until
 * then the getters see UNSET. That method resets the stage to BASELINE, loads any stage stored in
 * a file, and parses the app key as a UUID. A stored stage always wins. Otherwise the stage comes
 * from developer mode and whether a rollout is active, or from comparing the key's low 28 bits
 * against each stage's fraction. The same key therefore always lands in the same stage.
 */
package com.apptimize;

import android.content.Context;

import java.io.File;
import java.util.UUID;

public class RolloutManager {
    private static final String[] strings = {
            decode(""), decode(""), decode(""), decode(""), decode("")
    };
    private static final String logTag;
    private static RolloutStage currentStage;
    private static RolloutStage storedStage;

    public static void resolveStage(Context context, String appKey, DeveloperModeProvider developerModeProvider) {
        currentStage = RolloutStage.BASELINE;

        loadStoredStage(context);

        // convert the key to a UUID, whose low bits are used for sampling
        UUID clientKeyUuid;
        try {
            // An app key that is not a UUID returns early. The stage stays BASELINE and nothing is
            // logged.
            clientKeyUuid = UUID.fromString(appKey);
        } catch (Exception e) {
            // key is not a well formed UUID
            return;
        }

        if (!developerModeProvider.isDeveloperMode()) {
            // if we have a stored stage, always use that one
            if (storedStage != RolloutStage.UNSET) {
                currentStage = storedStage;
            }
            // otherwise determine which stage to use by sampling
            else {
                if (developerModeProvider.isRolloutActive()) {
                    // The same UUID value is tested against each fraction, so a key that passes a
                    // smaller fraction also passes any larger one.
                    if (isSampled(clientKeyUuid, RolloutStage.ENABLED)) {
                        currentStage = RolloutStage.ENABLED;
                    } else {
                        currentStage = RolloutStage.DISABLED;
                    }

                    // once sampled into ENABLED, try to go on to LAST
                    if (currentStage == RolloutStage.ENABLED && isSampled(clientKeyUuid, RolloutStage.LAST)) {
                        currentStage = RolloutStage.LAST;
                    }
                } else if (isSampled(clientKeyUuid, RolloutStage.FIRST)) {
                    currentStage = RolloutStage.FIRST;
                } else if (isSampled(clientKeyUuid, RolloutStage.LAST)) {
                    currentStage = RolloutStage.LAST;
                }
            }
        } else {
            // if a stage is stored, always use that
            if (storedStage != RolloutStage.UNSET) {
                currentStage = storedStage;
            }
            else if (developerModeProvider.isRolloutActive()) {
                // Developer mode skips sampling and picks ENABLED or BASELINE from the rollout
                // flag alone.
                currentStage = RolloutStage.ENABLED;
            }
            else {
                currentStage = RolloutStage.BASELINE;
            }
        }

        Log2.logDebugLocal(logTag, strings[0] + currentStage.getValue());
    }

    public static int getStageValue() {
        return currentStage.getValue();
    }

    public static boolean isFirstStage() {
        return currentStage == RolloutStage.FIRST;
    }

    public static boolean isLastStage() {
        return currentStage == RolloutStage.LAST;
    }

    public static boolean isEnabled() {
        // LAST counts as enabled because it is only reached after ENABLED, or by sampling, or from
        // a stored value.
        return currentStage == RolloutStage.ENABLED || currentStage == RolloutStage.LAST;
    }

    private static boolean isSampled(UUID clientKeyUuid, RolloutStage sampleStage) {
        // A stored stage equal to the one being tested counts as sampled without looking at the
        // UUID.
        if (storedStage == sampleStage) {
            return true;
        }

        double MAGIC_CONSTANT = 268435455.0D; // == 2^28 - 1
        // The mask keeps 28 bits: seven zero hex digits, then seven f digits. Dividing by 2^28 - 1
        // maps them onto 0..1. For example, low bits 0x8000000 = 134217728 give about 0.5, which
        // is sampled for a fraction of 0.6 but not for 0.4.
        long lsb_28_bits = clientKeyUuid.getLeastSignificantBits() & 0x0000000fffffffL;
        double uuidLow28BitNumberInRange0to1 = lsb_28_bits / MAGIC_CONSTANT;
        double cohortNumberInRange0to1 = sampleStage.getFraction();

        return uuidLow28BitNumberInRange0to1 < cohortNumberInRange0to1;
    }

    private static void loadStoredStage(Context context) {
        storedStage = RolloutStage.UNSET;

        // Starting from UNSET's value means a missing or unparsable file still ends at UNSET.
        long storedStageValue = storedStage.getValue();
        File storedStageFile = new File(strings[4], strings[3]);
        // An empty file yields "", which fails to parse and is logged like any other bad value.
        String storedStageString = Utils.readFileToken(storedStageFile);

        if (storedStageString != null) {
            try {
                storedStageValue = Long.parseLong(storedStageString);
            } catch (Exception e) {
                Log2.logDebugLocalThrowable(logTag, strings[1] + storedStageString, e);
            }
        }

        // Scans every stage for a matching value. A number that matches no stage leaves
        // storedStage at UNSET.
        for (RolloutStage stage : RolloutStage.values()) {
            if (stage.getValue() == storedStageValue) {
                storedStage = stage;
                break;
            }
        }

        if (storedStageString != null) {
            Log2.logDebugLocal(logTag, strings[2] + storedStage.getValue());
        }
    }

    // XOR decoding of the class's string constants
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 119;
                    break;
                case 1:
                    key = 123;
                    break;
                case 2:
                    key = 49;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 120;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    static {
        // Runs after the strings array initializer above, following textual order, so decoded
        // constants are ready before any method runs.
        logTag = RolloutManager.class.getSimpleName();
        currentStage = RolloutStage.UNSET;
        storedStage = RolloutStage.UNSET;
    }
}
