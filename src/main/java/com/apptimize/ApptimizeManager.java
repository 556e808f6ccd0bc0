/*
 * Runs app experiments and typed variables against a shared store. runTest looks up a test's
 * entry, then invokeTestMethod calls the chosen variant method on the test object by reflection
 * and falls back to its baseline when that fails. getValue resolves a variable to its stored value
 * or its default. Most instance methods hand attribute, user id and listener calls to the store,
 * and attribute changes are then passed on to the sync client. Static helpers check and read
 * configuration Properties. A string table filled at class load supplies log fragments and
 * property keys by index.
 */
package com.apptimize;

import android.content.Context;
import android.os.StrictMode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * All instance fields are final and set once by the constructor. The objects they point to are
 * shared with callers, not owned.
 */
public class ApptimizeManager {
    /**
     * Log tag used by every Log2 call in this class: the class's simple name.
     */
    private static final String TAG = ApptimizeManager.class.getSimpleName();
    public static String sdkVersion = "";

    /**
     * Keys that validateProperties accepts. The set is wrapped unmodifiable, so any later add
     * throws UnsupportedOperationException.
     */
    final static Set<String> allowedPropertyKeys;

    static {
        Set<String> aSet = new HashSet<String>();
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        aSet.add("");
        allowedPropertyKeys = Collections.unmodifiableSet(aSet);
    }

    /**
     * Value table that getEnvironment passes to lookupMapped. A property value missing from it is
     * rejected there with a ValidationException.
     */
    static final Map<String, String> environmentValues;

    static {
        Map<String, String> aDict = new HashMap<String, String>();
        aDict.put("", "");
        aDict.put("", "");
        environmentValues = Collections.unmodifiableMap(aDict);

        // regionValues and platformValues are assigned here, above their declarations. Java allows
        // plain assignment before a declaration in a static initializer, and both fields are set
        // before any method can run.
        aDict = new HashMap<String, String>();
        aDict.put("", "");
        aDict.put("", "");
        regionValues = Collections.unmodifiableMap(aDict);

        aDict = new HashMap<String, String>();
        aDict.put("", "");
        aDict.put("", "");
        platformValues = Collections.unmodifiableMap(aDict);
    }

    static final Map<String, String> regionValues;
    static final Map<String, String> platformValues;

    /**
     * Holds test entries, variables, attributes, user ids and listeners. Nearly every instance
     * method delegates to it.
     */
    private final ListHandler store;
    /**
     * Sync client that is told about attribute changes. Every attribute setter checks it for null
     * before the call.
     */
    private final SyncClient refresher;
    /**
     * Source of the session tracker and of the event dispatcher that getValue uses to report
     * mismatches.
     */
    private final SessionManager services;
    private final Context context;
    private final String appKey;
    /**
     * Both providers are committed to disk by initialize, through commitConfigs.
     */
    private final S2Provider primaryConfig;
    private final S2Provider secondaryConfig;
    private final ApptimizeOptions options;
    private final Properties properties;
    private final boolean debugMode;

    /**
     * Keeps each argument by reference, with no copying and no null checks. Committing the
     * providers and setting up shared services is a separate step, done by initialize.
     */
    public ApptimizeManager(ListHandler aStore, SyncClient aRefresher, final SessionManager aServices, final Context aContext,
                            String aAppKey, S2Provider aS2Provider, S2Provider aNonSecretS2Provider, ApptimizeOptions aOptions,
                            Properties aProperties, boolean aDebugMode) {
        store = aStore;

        refresher = aRefresher;
        this.services = aServices;
        context = aContext;

        appKey = aAppKey;
        primaryConfig = aS2Provider;
        secondaryConfig = aNonSecretS2Provider;
        options = aOptions;

        properties = aProperties;

        debugMode = aDebugMode;
    }

    // Table of encoded message strings, decoded once at class load
    private static final String[] strings;

    static {
        {
            // Entries are filled in order through i, so slot n holds the (n+1)th decoded entry.
            // Methods below read the table by fixed index, so inserting or removing an entry
            // shifts every later index and breaks those lookups.
            String[] s = new String[74];
            int i = 0;

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));

            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            s[i++] = decodeString(prepareChars(""));
            // The field is assigned only after every entry has been decoded. If a decode throws,
            // the class fails to initialize instead of exposing a partial table.
            strings = s;
        }
    }

    /**
     * Reports failures by returning the RuntimeException rather than throwing it; null means
     * either the variant or the baseline ran without such an exception. aEntry may be null, and so
     * may listHandler. The method is static and shared by runTest and runTestMethod.
     */
    public static RuntimeException invokeTestMethod(ApptimizeTest aTest, final TestEntry aEntry, String aTestName, final ListHandler listHandler) {
        // This default method name is used whenever aEntry is null, for example when runTest found
        // no stored entry.
        String anExpectedMethodName = strings[48];
        Method method;
        try
        {
            if (aEntry != null)
            {
                anExpectedMethodName = aEntry.getMethodName();
            }

            try
            {
                // getMethod finds only public, no-argument methods, inherited ones included. A
                // private variant method counts as missing.
                method = aTest.getClass().getMethod(anExpectedMethodName);
            }
            catch (NoSuchMethodException e)
            {
                method = null;

                String theFallbackMethod = null;
                String originalAttempt = anExpectedMethodName;

                // On a miss the name is rewritten and tried once more. In the second branch the
                // rewritten name also becomes the name reported if that attempt fails too.
                if (anExpectedMethodName.contains(strings[36]))
                {
                    theFallbackMethod = anExpectedMethodName.replace(strings[35], strings[46]);
                }
                else if (anExpectedMethodName.contains(strings[33]))
                {
                    theFallbackMethod = anExpectedMethodName.replace(strings[37], strings[50]);
                    originalAttempt = theFallbackMethod;
                }

                if (theFallbackMethod != null) // attempt fallback
                {
                    try
                    {
                        method = aTest.getClass().getMethod(theFallbackMethod);
                        anExpectedMethodName = theFallbackMethod;
                    }
                    catch (NoSuchMethodException t) {}
                }

                // No method was found under either name, so the baseline runs and null is
                // returned. The test still completes with default behaviour.
                if (method == null)
                {
                    Log2.logErrorGated(TAG, strings[47] + originalAttempt + strings[59] + aTestName + strings[29]);
                    anExpectedMethodName = strings[31];
                    aTest.baseline();
                    return null;
                }
            }

            if (aEntry != null) {
                Log2.logInfoGated(TAG, strings[55] + aTestName + strings[56] + anExpectedMethodName + strings[32]);
            }

            // The method is rejected if it declares any exception that is not a RuntimeException
            // subclass. A variant declaring IOException, for example, is never invoked, and the
            // baseline runs instead.
            for (Class<?> theException : method.getExceptionTypes())
            {
                if (!RuntimeException.class.isAssignableFrom(theException))
                {
                    Log2.logErrorGated(TAG, strings[45] + anExpectedMethodName + strings[44] + aTestName + strings[58]);
                    anExpectedMethodName = strings[42];
                    aTest.baseline();
                    return null;
                }
            }


            // Access is recorded only for a real entry with a handler, so a run with no stored
            // entry leaves the store unmarked.
            if (null != aEntry && null != listHandler)
            {
                listHandler.markAccessed(StoreEntry.combine(strings[38], null, aTestName));
            }

            try
            {
                // setAccessible lets a public method declared on a non-public class be invoked
                // without an IllegalAccessException.
                method.setAccessible(true);
                method.invoke(aTest);
            }
            catch (IllegalAccessException e)
            {
                Log2.logErrorGatedThrowable(TAG, strings[39] + anExpectedMethodName + strings[52] + aTestName + strings[30], e);
                anExpectedMethodName = strings[49];
                aTest.baseline();
                return null;
            }
            catch (InvocationTargetException e)
            {
                // A RuntimeException thrown by the variant is unwrapped and returned to the
                // caller. Any other cause, such as an Error, is only logged; the method then
                // returns null and the baseline does not run.
                if (e.getCause() instanceof RuntimeException)
                {
                    Log2.logErrorGatedThrowable(TAG, strings[40] + anExpectedMethodName + strings[34] + aTestName + strings[57], e);
                    return (RuntimeException)e.getCause();
                }
                else
                {
                    Log2.logErrorGatedThrowable(TAG, strings[60] + anExpectedMethodName + strings[53] + aTestName + strings[54], e);
                }
            }
        }
        catch (final RuntimeException e)
        {
            // Also catches runtime exceptions from baseline() in the fallback paths above, so
            // those are returned rather than thrown as well.
            Log2.logErrorGatedThrowable(TAG, strings[51] + anExpectedMethodName + strings[41] + aTestName + strings[43], e);
            return e;
        }

        return null;
    }

    // the kind of the store's test entries (the first part of their key)
    static String testKind() {
        return strings[7];
    }

    /**
     * Builds the store key from the test kind and name, and picks the stored TestEntry if one
     * exists. It then delegates to invokeTestMethod, which returns any RuntimeException instead of
     * throwing it.
     */
    public RuntimeException runTest(final String aTestName, ApptimizeTest aTest) {
        TestEntry theEntry = null;
        try
        {
            String anEntryKey = StoreEntry.combine(strings[7], null, aTestName);
            final StoreEntry theLookup = store.getEntry(anEntryKey);

            // A missing entry and an entry of another type both leave theEntry null, so the
            // default method name runs and no access is recorded.
            if (null == theLookup)
            {
                Log2.logDebugGated(TAG, strings[8] + aTestName + strings[6]);
            }
            else if (theLookup instanceof TestEntry)
            {
                theEntry = (TestEntry)theLookup;
            }
            else
            {
                Log2.logInfoGated(TAG, strings[4] + aTestName + strings[5]);
            }
        }
        catch (Exception e)
        {
            // Any failure during the lookup skips reflection entirely and runs the baseline
            // directly. A RuntimeException from the baseline is returned like the others.
            Log2.logWarningThrowable(TAG, strings[3], e);
            try
            {
                aTest.baseline();
            }
            catch (final RuntimeException ex)
            {
                return ex;
            }

            return null;
        }

        return invokeTestMethod(aTest, theEntry, aTestName, store);
    }

    public ListHandler getStore()
    {
        return store;
    }

    public SyncClient getRefresher()
    {
        return refresher;
    }

    public SessionTracker getSessionTracker()
    {
        // The tracker is fetched from services on each call rather than cached here.
        return services.getSessionTracker();
    }

    public void recordTestKey(final String aTestKey)
    {
        store.recordTestKey(aTestKey);
    }

    public void recordFeatureTime(final String theFeature, final double theTime)
    {
        store.recordFeatureTime(theFeature, theTime);
    }

    public void recordElapsedTime(String label, double elapsedTime) {
        store.recordElapsedTime(label, elapsedTime);
    }

    public void recordWithAttributes(String name, Permission aPermission, Map<String, Object> someUserAttributes)
    {
        // Shallow copy, so later changes to the caller's map do not reach the store. A null map
        // throws NullPointerException from the HashMap constructor.
        HashMap<String, Object> input = new HashMap<String, Object>(someUserAttributes);
        store.recordWithAttributes(name, aPermission, input);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(final ApptimizeVar<T> theVar)
    {
        // Each failed check below returns this default. A missing entry only logs at debug level;
        // a type or name mismatch logs an error and dispatches VARIABLE_MISMATCH.
        final Object theDefault = VariableUtils.getDefaultValue(theVar);
        final String theHashKey = VariableUtils.buildKey(theVar);

        final StoreEntry theEntry = store.getEntry(theHashKey);
        if (null == theEntry)
        {
            Log2.logDebugGated(TAG, strings[19] + StoreEntry.hash(theHashKey) + strings[24]);
            return (T) theDefault;
        }

        // Compares type tags rather than Java classes. The unchecked cast at the end relies on
        // this check passing.
        if (!theEntry.getType().equals(VariableUtils.getType(theVar)))
        {
            Log2.logErrorGated(TAG, strings[18] + StoreEntry.hash(theHashKey) + strings[22] + theEntry.getType() + strings[16]);
            services.getEvents().dispatch(EventKeys.VARIABLE_MISMATCH, null);
            return (T) theDefault;
        }

        String theExpectedName = VariableUtils.getName(theVar);
        // A variable with a name needs a NamedEntry whose identifier matches that name. An unnamed
        // variable skips both checks.
        if (null != theExpectedName && !(theEntry instanceof NamedEntry))
        {
            Log2.logErrorGated(TAG, strings[23] + StoreEntry.hash(theHashKey) + strings[15]);
            services.getEvents().dispatch(EventKeys.VARIABLE_MISMATCH, null);
            return (T) theDefault;
        }

        if (null != theExpectedName)
        {
            final String theIdentifier = ((NamedEntry)theEntry).getIdentifier();
            if (!theExpectedName.equals(theIdentifier))
            {
                Log2.logErrorGated(TAG, strings[14] + StoreEntry.hash(theHashKey) + strings[17] + theIdentifier + strings[20]);
                services.getEvents().dispatch(EventKeys.VARIABLE_MISMATCH, null);
                return (T) theDefault;
            }
        }

        // Access is recorded only after every check passes, so missing or mismatched variables are
        // never marked as accessed.
        store.markAccessed(theHashKey);
        Object theResult = null;
        // An entry flagged to use the default still returns the caller's default, even though a
        // stored value exists.
        if (theEntry.usesDefault())
        {
            theResult = theDefault;
        }
        else
        {
            theResult = theEntry.getValue();
        }

        // Logs the hashed key, never the raw key.
        Log2.logInfoGated(TAG, strings[21] + StoreEntry.hash(theHashKey) + strings[13] + theResult + "");
        return (T) theResult;
    }

    public void setUserAttributes(Map<String, Object> someUserAttributes) {
        // Attribute setters update the store first and then notify the sync client. The notice is
        // skipped when there is no sync client.
        store.setUserAttributes(someUserAttributes);
        SyncClient c = getRefresher();
        if (c != null) {
            c.onAttributesChanged();
        }
    }

    public void setAttribute(AttributeScope aScope, String aName, Object someValue) {
        store.setAttribute(aScope, aName, someValue);
        SyncClient c = getRefresher();
        if (null != c)
        {
            c.onAttributesChanged();
        }
    }
    public void setAttributes(final AttributeScope aScope, final Map<String, Object> someUserAttributes)
    {
        store.setAttributes(aScope, someUserAttributes);
        SyncClient c = getRefresher();
        if (null != c)
        {
            c.onAttributesChanged();
        }
    }

    public void clearAttributes(final AttributeScope aScope)
    {
        store.clearAttributes(aScope);
        SyncClient c = getRefresher();
        if (null != c)
        {
            c.onAttributesChanged();
        }
    }

    public Map<String, Object> getAttributes(AttributeScope scope) {
        return store.getAttributes(scope);
    }

    public Object getAttribute(final String aKey)
    {
        // The single-key form reads from AttributeScope.DEFAULT.
        return getAttribute(AttributeScope.DEFAULT, aKey);
    }

    public Object getAttribute(AttributeScope scope, String key) {
        return store.getAttribute(scope, key);
    }

    public Map<String, ApptimizeTestInfo> getTestInfo()
    {
        return store.getTestInfo();
    }

    public Map<String, ApptimizeInstantUpdateOrWinnerInfo> getInstantUpdateOrWinnerInfo()
    {
        return store.getInstantUpdateOrWinnerInfo();
    }

    public Map<Long, Map<String, Object>> getAttributeMapsById()
    {
        return store.getAttributeMapsById();
    }

    public void setUserId(final String aUserId)
    {
        // A null id is traced as a fixed placeholder string, so the concatenation never prints
        // "null".
        TraceLogger.writeMain(strings[11] + (aUserId == null ? strings[12] : aUserId));
        // The id is persisted through the Context, then set on the store. The store must hold it
        // before the anonymous id fallback below is read.
        AppUtils.saveUserId(context, aUserId);
        store.setUserId(aUserId);
        // experiments allocate by the user id, else the anonymous id
        if (Apptimize.stateSync != null) {
            Apptimize.stateSync.setUserId(aUserId != null ? aUserId : store.getAnonymousUserId());
        }
    }

    public String getUserId()
    {
        return store.getUserId();
    }

    public String getAnonymousUserId()
    {
        return store.getAnonymousUserId();
    }

    public void setOnExperimentRunListener(Apptimize.OnExperimentRunListener aListener)
    {
        store.setOnExperimentRunListener(aListener);
    }

    public void setOnTestRunListener(final Apptimize.OnTestRunListener listener)
    {
        store.setOnTestRunListener(listener);
    }

    public void setOnTestEnrollmentChangedListener(Apptimize.OnTestEnrollmentChangedListener aListener)
    {
        store.setOnTestEnrollmentChangedListener(aListener);
    }

    public void addOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener aListener) {
        store.addOnExperimentsProcessedListener(aListener);
    }

    public void removeOnExperimentsProcessedListener(Apptimize.OnExperimentsProcessedListener aListener)
    {
        store.removeOnExperimentsProcessedListener(aListener);
    }


    /**
     * Each name from propertyNames, defaults included, must have a non-null string value and
     * appear in allowedPropertyKeys. Otherwise a ValidationException naming that key is thrown and
     * later keys are left unprocessed.
     */
    public static void validateProperties(final Properties aProperties)
    {
        Enumeration<?> theKeyEnumerator = aProperties.propertyNames();
        while (theKeyEnumerator.hasMoreElements())
        {
            final String theKey = (String)theKeyEnumerator.nextElement();
            final String theValue = aProperties.getProperty(theKey);
            if (null == theValue || !allowedPropertyKeys.contains(theKey))
            {
                throw new ValidationException(strings[10] + theKey);
            }

            // Values are trimmed in place, so " abc " is stored back as "abc", and later getters
            // read trimmed values.
            aProperties.setProperty(theKey, theValue.trim());
        }
    }

    public static String getEnvironment(Properties prop)
    {
        // When the first checked key is present, a property string is returned as-is, without the
        // validation done by lookupMapped. getRegion and getPlatform follow the same two-step
        // pattern.
        if (prop.containsKey(strings[64]))
        {
            return prop.getProperty(strings[66]);
        }

        return lookupMapped(prop, strings[65], environmentValues);
    }

    public static String getRegion(Properties prop)
    {
        if (prop.containsKey(strings[61]))
        {
            return prop.getProperty(strings[62]);
        }

        return lookupMapped(prop, strings[63], regionValues);
    }


    public static String getPlatform(Properties prop)
    {
        if (prop.containsKey(strings[2]))
        {
            return prop.getProperty(strings[0]);
        }

        return lookupMapped(prop, strings[1], platformValues);
    }


    /**
     * Returns null when aPropKey is absent. A present value must be a key of aPossibleValues, and
     * its mapped value is returned; any other value throws a ValidationException naming both the
     * key and the value.
     */
    private static String lookupMapped(final Properties aProperties, String aPropKey, Map<String, String> aPossibleValues)
    {
        if (aProperties.containsKey(aPropKey))
        {
            final String aPropertyValue = aProperties.getProperty(aPropKey);
            if (!aPossibleValues.containsKey(aPropertyValue))
            {
                throw new ValidationException(strings[26] + aPropKey + strings[27] + aPropertyValue);
            }

            return aPossibleValues.get(aPropertyValue);
        }

        return null;
    }


    /**
     * Returns null unless getRegion yields a region and the interval property is set. Values below
     * 3000 are raised to 3000 with a warning, so "500" returns 3000. A non-numeric value such as
     * "abc" throws a ValidationException.
     */
    public static Long getPrimaryInterval(Properties prop)
    {
        final String[] keys = new String[] {
                strings[69],
        };

        // getRegion may itself throw a ValidationException for an unknown region value, before the
        // interval is read.
        if (ApptimizeManager.getRegion(prop) == null)
        {
            return null;
        }

        Long value = null;

        // Keys are tried in order and the first one present wins. The array holds a single key.
        for (String key : keys)
        {
            String item = prop.getProperty(key);
            if (item != null)
            {
                try {
                    value = Long.parseLong(item);
                } catch (final NumberFormatException e) {
                    throw new ValidationException(strings[68]);
                }

                break;
            }
        }

        if (null == value)
        {
            return null;
        }

        // Values below 3000 are raised to 3000
        if (value < 3000)
        {
            value = 3000L;
            Log2.logWarningGated(TAG, strings[67]);
        }

        return value;
    }


    /**
     * Same rules as getPrimaryInterval with its own key and messages: null without a region or
     * value, and a floor of 3000, so "1200" returns 3000.
     */
    public static Long getSecondaryInterval(Properties prop)
    {
        final String[] keys = new String[] {
                strings[73],
        };

        if (ApptimizeManager.getRegion(prop) == null)
        {
            return null;
        }

        Long value = null;

        for (String key : keys)
        {
            String item = prop.getProperty(key);
            if (item != null)
            {
                try {
                    value = Long.parseLong(item);
                } catch (final NumberFormatException e) {
                    throw new ValidationException(strings[72]);
                }

                break;
            }
        }

        if (null == value)
        {
            return null;
        }

        if (value < 3000)
        {
            value = 3000L;
            Log2.logWarningGated(TAG, strings[71]);
        }

        return value;
    }


    /**
     * Unlike getFlag, returns null when the key is absent. Boolean.valueOf gives true only for
     * "true" in any case, so "TRUE" gives true and "yes" gives false.
     */
    public static Boolean getNullableFlag(Properties prop)
    {
        Boolean value = null;

        final String[] keys = new String[] {
                strings[70],
        };

        for (String key : keys)
        {
            String item = prop.getProperty(key);
            if (item != null)
            {
                value = Boolean.valueOf(item);
                break;
            }
        }

        return value;
    }

    /**
     * Raw value with no trimming beyond validateProperties and no checks; null when the key is
     * absent.
     */
    public static String getCustomValue(Properties prop)
    {
        return prop.getProperty(strings[28]);
    }


    /**
     * Defaults to false when the key is absent. Otherwise it follows Boolean.valueOf, where only
     * "true" in any case gives true.
     */
    public static boolean getFlag(Properties prop)
    {
        boolean value = false;

        final String[] keys = new String[] {
                strings[25],
        };

        for (String key : keys)
        {
            String item = prop.getProperty(key);
            if (item != null)
            {
                value = Boolean.valueOf(item);
                break;
            }
        }

        return value;
    }

    /**
     * Same parsing as getFlag under a different key.
     */
    public static boolean getSecondaryFlag(Properties props)
    {
        boolean value = false;

        final String[] keys = new String[] {
                strings[9],
        };

        for (String key : keys)
        {
            String item = props.getProperty(key);
            if (item != null)
            {
                value = Boolean.valueOf(item);
                break;
            }
        }

        return value;
    }

    public void initialize()
    {
        initializeServices(primaryConfig, secondaryConfig, context, services);
    }

    public static void initializeServices(S2Provider aProvider, S2Provider aNonSecretProvider, Context aContext, SessionManager aService)
    {
        // Both providers are committed first, then SettingsHub is initialized, stale caches are
        // removed, and finally the Manager2 instance is installed into Utils.
        commitConfigs(aProvider, aNonSecretProvider);

        SettingsHub.getInstance().init(aContext);
        ConfigSnapshotStore.removeStaleCaches(aContext, aService);

        Manager2 aCache = Manager2.getInstance(aContext);
        Utils.setManager(aCache);
    }

    public static void commitConfigs(S2Provider aProvider, S2Provider aNonSecretProvider)
    {
        // commit() writes to disk
        final StrictMode.ThreadPolicy policy = StrictMode.allowThreadDiskWrites();
        try
        {
            aProvider.edit().commit();
            aNonSecretProvider.edit().commit();
        }
        finally
        {
            // Restores the previous thread policy even if a commit throws, so the relaxed
            // disk-write policy never outlives this call.
            StrictMode.setThreadPolicy(policy);
        }
    }

    public Context getContext()
    {
        return context;
    }

    public String getAppKey()
    {
        return appKey;
    }

    public ApptimizeOptions getOptions()
    {
        return options;
    }

    public Properties getProperties()
    {
        return properties;
    }

    public boolean isDebugMode()
    {
        return debugMode;
    }

    /**
     * Wraps the given method name in a new TestEntry, so the named method is invoked directly and
     * access is recorded in the store under aTestName.
     */
    public RuntimeException runTestMethod(ApptimizeTest aTest, String aTestName, String aMethodName)
    {
        return invokeTestMethod(aTest, new TestEntry(aTestName, aMethodName, false, null, null), aTestName, store);
    }

    // Single-character strings get an extra XOR on their only character
    private static char[] prepareChars(String s) {
        char[] cs = s.toCharArray();
        // Empty arrays are returned unchanged, and arrays of two or more characters pass through.
        // Only a lone character is altered before decodeString.
        if (cs.length < 2) {
            if (cs.length == 0)
                return cs;
            cs[0] ^= 0x57;
        }
        return cs;
    }

    // XORs each character with a repeating five-value key
    private static String decodeString(char[] a1) {
        // Overwrites the passed array in place. Character i is XORed with key value i % 5; index
        // 7, for example, uses the third key value, since 7 % 5 = 2.
        int len = a1.length;
        for (int i = 0
                ; i < len
                ; i++) {
            char c =
                    a1[i];
            c = (char)
                    (c ^ (
                            (i % 5 == 0)
                                    ? 'E'
                                    : (i % 5 == 1)
                                    ? '\34'
                                    : (i % 5 == 2)
                                    ? 'Q'
                                    : (i % 5 == 3)
                                    ? 'Z'
                                    : 'W'));
            a1[i] = c;
        }
        // intern() makes equal decoded strings share one canonical instance.
        return new String(a1).intern();
    }
}
