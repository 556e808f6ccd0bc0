/*
 * Holds a set of client settings: four optional timings in milliseconds, several optional string
 * lists and an attribute map. fromJson reads them from a JSON object and passes them to the
 * constructor. The constructor stores each collection as an unmodifiable copy and computes a
 * checksum over the feature, event, experiment and variant lists. toJson writes the non-null
 * values back out. isDefault compares only that checksum with DEFAULT's, and
 * getRequiredPermissions turns the tags list into a permission set through a static tag table.
 */
package com.apptimize;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"WeakerAccess", "SameParameterValue"})
public class RemoteSettings implements Serializable {

    // Masked string table, unmasked once at class load.
    private static final String[] STRINGS = {
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode(""),
            decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    private static final String TAG = RemoteSettings.class.getSimpleName();

    // A timing left unset is null; fromJson also maps a zero value to null, so a zero never
    // arrives here from JSON.
    final Long pollInterval;
    final Long cacheExpiry;
    final Long retryDelay;
    final Long sessionTimeout;
    // Each collection field is either null, meaning not set, or an unmodifiable copy made in the
    // constructor, so later changes to the caller's list do not show up here.
    final List<String> featureNames;
    final List<String> eventNames;
    final List<String> experimentIds;
    final List<String> variantKeys;
    final Map<String, String> attributes;
    final List<String> tags;
    final List<String> disabledKeys;
    // Derived from the four name and id lists only, so two settings that differ only in timings,
    // attributes, tags or disabled keys share a checksum.
    private final String checksum;

    // Null collections stay null and an empty list stays an empty list, and equals keeps the two
    // apart.
    RemoteSettings(Long pollInterval, Long cacheExpiry, Long retryDelay, Long sessionTimeout,
                   List<String> featureNames, List<String> eventNames, List<String> experimentIds,
                   List<String> variantKeys, Map<String, String> attributes,
                   List<String> tags, List<String> disabledKeys) {
        this.pollInterval = pollInterval;
        this.cacheExpiry = cacheExpiry;
        this.retryDelay = retryDelay;
        this.sessionTimeout = sessionTimeout;
        this.featureNames = copyList(featureNames);
        this.eventNames = copyList(eventNames);
        this.experimentIds = copyList(experimentIds);
        this.variantKeys = copyList(variantKeys);
        this.attributes = copyMap(attributes);
        // The digest is taken over the arguments, not the copies; the copies hold the same
        // elements in the same order.
        this.checksum = ChecksumUtil.computeDigest(featureNames, eventNames, experimentIds, variantKeys);
        this.tags = copyList(tags);
        this.disabledKeys = copyList(disabledKeys);
    }

    // Wraps a fresh ArrayList, so neither the caller's later edits nor a reader of the field can
    // change the stored contents.
    private static List<String> copyList(List<String> newList) {
        if (newList == null) {
            return null;
        }
        return Collections.unmodifiableList(new ArrayList<String>(newList));
    }

    private static Map<String, String> copyMap(Map<String, String> newMap) {
        if (newMap == null) {
            return null;
        }
        return Collections.unmodifiableMap(new HashMap<String, String>(newMap));
    }

    // org.json's optLong gives 0 for a missing key, so for each timing an absent key and an
    // explicit 0 both end up as null. Lists and the map stay null when their key is absent. Keys
    // are read from table indexes 24 to 34, while toJson writes under indexes 13 to 23.
    public static RemoteSettings fromJson(JSONObject json) throws ConfigException, JSONException {
        Long pollInterval = json.optLong(STRINGS[32]);
        if (pollInterval == 0) {
            pollInterval = null;
        }
        Long cacheExpiry = json.optLong(STRINGS[31]);
        if (cacheExpiry == 0) {
            cacheExpiry = null;
        }
        Long retryDelay = json.optLong(STRINGS[29]);
        if (retryDelay == 0) {
            retryDelay = null;
        }
        Long sessionTimeout = json.optLong(STRINGS[34]);
        if (sessionTimeout == 0) {
            sessionTimeout = null;
        }
        List<String> features = readStringArray(json, STRINGS[30]);
        List<String> events = readStringArray(json, STRINGS[28]);
        List<String> experimentIds = readStringArray(json, STRINGS[33]);
        List<String> variantKeys = readStringArray(json, STRINGS[26]);
        List<String> tags = readStringArray(json, STRINGS[25]);
        List<String> disabledKeys = readStringArray(json, STRINGS[27]);
        Map<String, String> attributes = readStringMap(json, STRINGS[24]);
        return new RemoteSettings(pollInterval, cacheExpiry, retryDelay,
                sessionTimeout, features, events, experimentIds, variantKeys, attributes, tags,
                disabledKeys);
    }

    // Returns null when the key is missing or not an array, and an empty list for an empty array.
    // A single empty-string element aborts the whole parse with a ConfigException, so for ["a",
    // ""] no list is returned at all.
    private static List<String> readStringArray(JSONObject json, String key) throws ConfigException, JSONException {
        List<String> result = null;

        JSONArray array = json.optJSONArray(key);
        if (array != null) {
            result = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                String value = array.getString(i);
                if (value == null || "".equals(value)) {
                    throw new ConfigException(STRINGS[35]);
                }
                result.add(value);
            }
        }

        return result;
    }

    // Null when the key is absent or does not hold an object; otherwise JsonUtils.mapFromJsonAs
    // converts the nested object to strings.
    private static Map<String, String> readStringMap(JSONObject json, String key) throws JSONException {
        Map<String, String> result = null;
        JSONObject sub = json.optJSONObject(key);
        if (sub != null) {
            result = JsonUtils.mapFromJsonAs(sub, String.class);
        }
        return result;
    }

    // Writes only non-null fields, so a field that is null here reads back as null through
    // fromJson. The checksum is not written; the constructor recomputes it on reading. A timing of
    // 0 given straight to the constructor is written out but reads back as null.
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (pollInterval != null) {
            json.put(STRINGS[22], pollInterval);
        }
        if (cacheExpiry != null) {
            json.put(STRINGS[18], cacheExpiry);
        }
        if (retryDelay != null) {
            json.put(STRINGS[20], retryDelay);
        }
        if (sessionTimeout != null) {
            json.put(STRINGS[23], sessionTimeout);
        }
        if (featureNames != null) {
            JSONArray jsonFeatures = new JSONArray();
            for (String feature : featureNames) {
                jsonFeatures.put(feature);
            }
            json.put(STRINGS[16], jsonFeatures);
        }
        if (eventNames != null) {
            JSONArray jsonEvents = new JSONArray();
            for (String event : eventNames) {
                jsonEvents.put(event);
            }
            json.put(STRINGS[14], jsonEvents);
        }
        if (experimentIds != null) {
            JSONArray jsonExperimentIds = new JSONArray();
            for (String experimentId : experimentIds) {
                jsonExperimentIds.put(experimentId);
            }
            json.put(STRINGS[13], jsonExperimentIds);
        }
        if (variantKeys != null) {
            JSONArray jsonVariantKeys = new JSONArray();
            for (String variantKey : variantKeys) {
                jsonVariantKeys.put(variantKey);
            }
            json.put(STRINGS[15], jsonVariantKeys);
        }
        if (attributes != null) {
            JSONObject jsonAttributes = new JSONObject();
            for (Map.Entry<String, String> entry : attributes.entrySet()) {
                jsonAttributes.put(entry.getKey(), entry.getValue());
            }
            json.put(STRINGS[21], jsonAttributes);
        }
        // tags and disabledKeys go through the JSONArray collection constructor instead of an
        // element loop; both ways produce an array of the same strings in the same order.
        if (tags != null) {
            json.put(STRINGS[17], new JSONArray(tags));
        }
        if (disabledKeys != null) {
            json.put(STRINGS[19], new JSONArray(disabledKeys));
        }
        return json;
    }

    /**
     * Return interval in ms between polls or null if no value has been set.
     */
    public Long getPollInterval() {
        return pollInterval;
    }

    /**
     * Return cache expiry in ms or null if no value has been set.
     */
    public Long getCacheExpiry() {
        return cacheExpiry;
    }

    /**
     * Return retry delay in ms or null if no value has been set.
     */
    public Long getRetryDelay() {
        return retryDelay;
    }

    /**
     * Return timeout in ms between sessions or null if no value has been set.
     */
    public Long getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Return list of names for features or null if not set.
     */
    public List<String> getFeatureNames() {
        return featureNames;
    }

    /**
     * Return list of names for events or null if not set.
     */
    public List<String> getEventNames() {
        return eventNames;
    }

    /**
     * Return list of ids for experiments or null if not set.
     */
    public List<String> getExperimentIds() {
        return experimentIds;
    }

    /**
     * Return list of keys for variants or null if not set.
     */
    public List<String> getVariantKeys() {
        return variantKeys;
    }

    /**
     * Return attributes or null if not set.
     */
    public Map<String, String> getAttributes() {
        return attributes;
    }

    /**
     * Return list of disabled keys or null if not set.
     */
    public List<String> getDisabledKeys() {
        return disabledKeys;
    }

    /**
     * Return checksum computed from the feature, event, experiment and variant lists.
     */
    public String getChecksum() {
        return checksum;
    }

    /**
     * Return true if the checksum matches that of the default settings.
     */
    public boolean isDefault() {
        // Because only the checksum is compared, an object with DEFAULT's four lists but other
        // timings, tags or attributes still counts as default.
        return getChecksum().equals(DEFAULT.getChecksum());
    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so null is rejected here without a separate check.
        if (!(o instanceof RemoteSettings))
            return false;
        RemoteSettings that = (RemoteSettings) o;

        // sameValue treats two nulls as equal and compares boxed Longs by value rather than by
        // reference.
        if (!sameValue(pollInterval, that.getPollInterval()))
            return false;
        if (!sameValue(cacheExpiry, that.getCacheExpiry()))
            return false;
        if (!sameValue(retryDelay, that.getRetryDelay()))
            return false;
        if (!sameValue(sessionTimeout, that.getSessionTimeout()))
            return false;
        if (!Utils.equalsNullSafe(featureNames, that.getFeatureNames()))
            return false;
        if (!Utils.equalsNullSafe(eventNames, that.getEventNames()))
            return false;
        if (!Utils.equalsNullSafe(experimentIds, that.getExperimentIds()))
            return false;
        if (!Utils.equalsNullSafe(variantKeys, that.getVariantKeys()))
            return false;
        if (!Utils.equalsNullSafe(attributes, that.getAttributes()))
            return false;
        // tags has no getter, so the other object's field is read directly.
        if (!Utils.equalsNullSafe(tags, that.tags))
            return false;
        if (!Utils.equalsNullSafe(disabledKeys, that.getDisabledKeys()))
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same eleven fields that equals compares. The checksum is left out because it
        // is derived from four of them.
        return Arrays.hashCode(new Object[] {pollInterval, cacheExpiry, retryDelay, sessionTimeout, featureNames,
                eventNames, experimentIds, variantKeys, attributes, tags, disabledKeys});
    }

    private static boolean sameValue(Long first, Long second) {
        // A null matches only another null; otherwise Long.equals compares the values.
        return first == null ? second == null : first.equals(second);
    }

    // default values used on client
    static final List<String> defaultFeatures = Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultEvents = Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultExperiments = Collections.unmodifiableList(Collections.singletonList(decode("")));
    static final List<String> defaultGroups = Collections.unmodifiableList(Collections.singletonList(decode("")));
    // These lists have to be declared above DEFAULT and EMPTY, because static fields initialize in
    // textual order and moving them below would pass nulls to the constructor. DEFAULT's timings
    // work out to 600000 ms for polling, 86400000 ms for cache expiry, 120000 ms for retries and
    // 7200000 ms for the session timeout.
    static final Map<String, String> defaultAttributes = Collections.unmodifiableMap(Collections.singletonMap(decode(""), decode("")));
    /**
     * Default values for settings.
     */
    public static final RemoteSettings DEFAULT = new RemoteSettings(10 * 60 * 1000L, 24 * 60 * 60 * 1000L,
            2 * 60 * 1000L, 2 * 60 * 60 * 1000L,
            defaultFeatures,
            defaultEvents,
            defaultExperiments,
            defaultGroups,
            defaultAttributes, new ArrayList<String>(), null);

    /**
     * Settings with the default lists but no timing values.
     */
    public static final RemoteSettings EMPTY = new RemoteSettings(null, null, null, null,
            defaultFeatures,
            defaultEvents,
            defaultExperiments, defaultGroups, defaultAttributes, null, null);

    // Appends every field, checksum included, each after a label taken from the table.
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(STRINGS[11]).append(pollInterval);
        sb.append(STRINGS[8]).append(cacheExpiry);
        sb.append(STRINGS[10]).append(retryDelay);
        sb.append(STRINGS[7]).append(sessionTimeout);
        sb.append(STRINGS[1]).append(featureNames);
        sb.append(STRINGS[5]).append(eventNames);
        sb.append(STRINGS[4]).append(experimentIds);
        sb.append(STRINGS[9]).append(variantKeys);
        sb.append(STRINGS[12]).append(attributes);
        sb.append(STRINGS[3]).append(tags);
        sb.append(STRINGS[6]).append(disabledKeys);
        sb.append(STRINGS[2]).append(checksum);
        sb.append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Permissions required for each tag.
     */
    private static final Map<String, Permission[]> permissionsByKey = new HashMap<String, Permission[]>();
    static {
        // Each tag key maps to one or more permissions. getRequiredPermissions unions the arrays
        // for the listed tags, or every entry here when tags is null.
        permissionsByKey.put(decode(""), new Permission[]{Permission.FIRST});
        permissionsByKey.put(decode(""), new Permission[]{Permission.SECOND});
        permissionsByKey.put(decode(""), new Permission[]{Permission.THIRD});
        permissionsByKey.put(decode(""), new Permission[]{Permission.FOURTH, Permission.FIFTH});
        permissionsByKey.put(decode(""), new Permission[]{Permission.SIXTH});
        permissionsByKey.put(decode(""), new Permission[]{Permission.SEVENTH});
        permissionsByKey.put(decode(""), new Permission[]{Permission.EIGHTH, Permission.NINTH, Permission.TENTH});
    }

    /**
     * Returns the permissions that are required to support this configuration.
     * Returns all permissions if tags is null
     */
    public Set<Permission> getRequiredPermissions() {
        // CORE is added first, so the result is never empty. EMPTY has null tags and so gets the
        // union of all table entries, while DEFAULT's empty tag list yields just {CORE}.
        Set<Permission> permissions = new HashSet<Permission>();
        permissions.add(Permission.CORE);

        if (tags == null) {
            for (Permission[] value : permissionsByKey.values()) {
                permissions.addAll(Arrays.asList(value));
            }
            return permissions;
        }

        // An unknown tag logs a warning and is skipped rather than failing the call, and the set
        // absorbs duplicate tags. A tag mapped to FOURTH and FIFTH gives {CORE, FOURTH, FIFTH}.
        for (String tag : tags) {
            Permission[] required = permissionsByKey.get(tag);
            if (required != null) {
                permissions.addAll(Arrays.asList(required));
            } else {
                Log2.logWarning(TAG, STRINGS[0] + tag);
            }
        }

        return permissions;
    }

    // Both steps are plain XORs, so their order does not change the result.
    private static String decode(String masked) {
        return unmask(prepareChars(masked));
    }

    // A single character gets an extra flip before the rolling key is applied.
    private static char[] prepareChars(String masked) {
        // toCharArray returns a new array, so the flips below leave the argument string untouched.
        char[] chars = masked.toCharArray();
        // For a one-character input the two flips combine: 0x41 (65) here and key 59 in unmask
        // give a single XOR with 122.
        if (chars.length == 1) {
            chars[0] ^= 0x41;
        }
        return chars;
    }

    // Rolls through five keys by position, so index 7 uses key 71 because 7 mod 5 is 2. Interning
    // lets equal results share one String instance.
    private static String unmask(char[] chars) {
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 98;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 83;
                    break;
                default:
                    key = 65;
                    break;
            }
            // Both operands fit in 16 bits, so the XOR result fits in a char without loss.
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
