/*
 * Holds the experiment state record that is in effect and rebuilds an evaluated snapshot from it:
 * config values, groups, audience hashes, active tests and rule entries. The record lives in one
 * of two cursors, a default one and a pending one that takes remotely pushed configs. Incoming
 * events pass through applyEvent and applyEventInternal, which use shouldReplace to choose between
 * storing the record and running the loader chain. The chain's tasks call back into applyIfNewer
 * and applyTransition, which evaluate the config, store the snapshot and publish a new
 * ClientSession. The bridge sends serialized state out together with the getTimestamp checksum,
 * and binds three methods by name so restoreSnapshot, fireRefresh and applyConfigMap can be
 * invoked through it.
 */
package com.apptimize;

import android.os.StrictMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.Adler32;

import org.json.JSONException;

/**
 * One instance serves several roles at once: current() returns this instance, and getLookup
 * returns the dispatcher, so the settings store, experiment store and state source all share the
 * same fields.
 */
public class StateSyncManager implements ReplicatedComponent, SettingsStore, ExperimentStore, SettingsOwner.StateSource, SettingsOwner.States, ExperimentProcessor
{
    /**
     * Table of log messages and bridge event names, read by index throughout the class; it is
     * filled once, in the static initializer below.
     */
    private static final String[] STRINGS;

    static
    {
        // encoded string table, decoded with a rolling XOR key
        String[] encoded = {"", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};
        // The output array has the same length as the input, so STRINGS[i] is always the decoded
        // form of encoded[i].
        STRINGS = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++)
        {
            char[] chars = encoded[index].toCharArray();
            for (int position = 0; position < chars.length; position++)
            {
                // Each character is XORed with the key for its own position, and the key repeats
                // every five characters: positions 2, 7 and 12 all use the same key.
                chars[position] = (char) (chars[position] ^ keyFor(position));
            }
            // Interned, so the stored value is the pooled instance for that string content.
            STRINGS[index] = new String(chars).intern();
        }
    }

    /**
     * Maps a character position to its key by taking position % 5. For example, position 13 gives
     * 13 % 5 = 3, so it takes the case-3 value; positions 4, 9, 14 and so on fall to the default.
     */
    private static int keyFor(int position)
    {
        switch (position % 5)
        {
            case 0:
                return 52;
            case 1:
                return 90;
            case 2:
                return 38;
            case 3:
                return 116;
            default:
                return 25;
        }
    }

    /**
     * Simple class name, used as the tag on every log call in this class.
     */
    static final String TAG = StateSyncManager.class.getSimpleName();
    private final SessionManager config;
    private final List<ElementLoader> ruleList;
    /**
     * Its snapshot is read in refreshState and turned into a StateSnapshot by AttributeFactory.
     */
    private S2Provider store;
    /**
     * The cursor passed to the constructor; isOverridden compares stateHolder against it by
     * reference.
     */
    private final StateCursor defaultState;
    /**
     * Cursor over the second provider; it becomes stateHolder when a remote config is applied.
     */
    private final StateCursor pendingState;
    /**
     * The cursor currently in effect, which is either defaultState or pendingState.
     */
    StateCursor stateHolder;
    private final ListHandler dispatcher;
    /**
     * Sync failures counted since the last applyRemoteConfig; the first one closes the current
     * cursor and the second reverts to the default.
     */
    private int retryCount = 0;
    private final ProviderHolder variableFlags;
    private final ExperimentHolder experimentHolder;
    private SettingsView sampler;
    private final String apiKey;
    private String userId;
    private final String sessionId;
    /**
     * Built in the constructor; storeSnapshot, applyRemoteConfig, revertToDefault and publishState
     * send through it.
     */
    private Invoker bridge;

    /**
     * Copy-on-write, so adding a listener never conflicts with a pass that iterates over the list.
     */
    List<StateListener> listeners = new CopyOnWriteArrayList<StateListener>();
    private final List<SettingsListener> settingsListeners = new CopyOnWriteArrayList<SettingsListener>();
    /**
     * Stays null until the first refresh, store or restore; getTimestamp and getCachedKeys treat
     * null as empty.
     */
    private StateSnapshot snapshot;

    /**
     * The given cursor starts as both the default and the current one. If the pending cursor
     * already holds a record, it becomes current instead, so a config pushed earlier stays in
     * effect.
     */
    public StateSyncManager(
        StateCursor stateHolder,
        S2Provider store,
        S2Provider s2Provider,
        List<ElementLoader> ruleList,
        ListHandler dispatcher,
        ExperimentHolder experimentHolder,
        ProviderHolder variableFlags,
        String apiKey,
        String userId,
        String sessionId,
        SessionManager config,
        SettingsView sampler)
    {
        defaultState = stateHolder;
        this.stateHolder = stateHolder;
        this.store = store;
        this.ruleList = ruleList;
        this.dispatcher = dispatcher;
        this.experimentHolder = experimentHolder;
        this.variableFlags = variableFlags;
        this.apiKey = apiKey;
        this.sessionId = sessionId;
        this.config = config;
        this.sampler = sampler;

        // settingsListeners is still empty at this point, so this call only stores the id.
        setUserId(userId);

        Log2.logInfo(TAG, STRINGS[11]);

        pendingState = new StateCursor(s2Provider, config, true);

        // The cursor is switched to pending before it is closed, so isOverridden reports true from
        // here on.
        if (pendingState.getRecord() != null)
        {
            this.stateHolder = pendingState;
            pendingState.close();
        }

        try
        {
            // Each bind looks up a private method by reflection. The parameter types given must
            // match the declaration exactly, otherwise getDeclaredMethod throws the
            // NoSuchMethodException caught below.
            bridge = new EventBinder(this)
                .bind(STRINGS[13], StateSyncManager.class.getDeclaredMethod("restoreSnapshot", Map.class, Map.class, Map.class, Map.class, Set.class, Set.class, List.class))
                .bind(STRINGS[10], StateSyncManager.class.getDeclaredMethod("fireRefresh"))
                .bind(STRINGS[14], StateSyncManager.class.getDeclaredMethod("applyConfigMap", Map.class))
                .bind(config.getStore());
        }
        catch (NoSuchMethodException e)
        {
            // A failed lookup is only logged, and construction goes on to the final setUserId
            // call.
            Log2.logErrorGatedThrowable(TAG, STRINGS[12], e);
        }

        setUserId(userId);
    }

    @Override
    public synchronized long getTimestamp()
    {
        // combine flag and group hashes into a single long value

        Adler32 checksum = new Adler32();
        // Starting from empty sets keeps the result stable when there is no snapshot yet.
        Set<Long> flagKeys = new HashSet<Long>();
        Set<String> groupKeys = new HashSet<String>();
        if (snapshot != null)
        {
            flagKeys = snapshot.getFlagKeys();
            groupKeys = snapshot.getGroupKeys();
        }
        // Flag keys are fed in before group keys; the order is part of the value, so swapping
        // these two lines would change every checksum.
        ChecksumUtil.updateChecksum(checksum, ChecksumUtil.checksum(flagKeys));
        ChecksumUtil.updateChecksum(checksum, ChecksumUtil.checksum(groupKeys));
        return checksum.getValue();
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void sendState()
    {
    }

    @Override
    public void refresh()
    {
    }

    /**
     * Applies an event to the current cursor, or, while a pushed config is in effect, only records
     * it in defaultState.
     */
    public synchronized void applyEvent(ExperimentConfig experimentConfig, String name, String key, ClientSession clientSession, Set<Long> activeKeys, boolean resetState, FilterState group, FlagHolder flagHolder)
    {
        if (!isOverridden())
        {
            // When nothing is overridden, the current cursor is defaultState, and the full
            // replace-or-record logic runs against it.
            applyEventInternal(experimentConfig, name, key, false, clientSession, activeKeys, resetState, group, flagHolder);
            if (Event.SCRIPT == 0)
            {
                return;
            }
        }

        // overridden: keep the event in the default state
        MetaMetaData record = new MetaMetaData(sessionId, name, key, config.getTaskFactory().getDeviceId(), config.getTaskFactory().getClientVersion(), experimentConfig, activeKeys, Utils.getName2(), false);
        // The record is built with a final false flag, where applyEventInternal uses true. It sits
        // in defaultState and is what revertToDefault dispatches later.
        defaultState.record(record);
        if (flagHolder != null)
        {
            // flagHolder may be null; when present, the continuation runs synchronously while the
            // lock is still held.
            flagHolder.run();
        }
    }

    /**
     * With a current record whose element is an ExperimentConfig, the event chain runs and ends in
     * StateRefreshTask. The snapshot is then rebuilt from the store and the CompleteTask chain
     * runs. With no record, only flagHolder runs.
     */
    public synchronized void refreshState(ClientSession clientSession, Set<Long> activeKeys, boolean resetState, FilterState group, FlagHolder flagHolder)
    {
        int flag = Event.SCRIPT;
        MetaMetaData currentConfig = stateHolder.getRecord();

        if (currentConfig != null)
        {
            ParsedElement currentState = currentConfig.getElement();
            process:
            {
                if (currentState instanceof ExperimentConfig)
                {
                    runEvents(
                        currentState,
                        new StateRefreshTask(
                            this,
                            currentState,
                            clientSession,
                            currentConfig,
                            activeKeys,
                            resetState,
                            group,
                            flagHolder
                        )
                    );
                    if (flag == 0)
                    {
                        break process;
                    }
                }
                // allowThreadDiskWrites returns the previous policy, and the finally block
                // restores it. The relaxation therefore covers only the store read and the
                // AttributeFactory build.
                StrictMode.ThreadPolicy currThreadPolicy = StrictMode.allowThreadDiskWrites();
                try
                {
                    // The old snapshot is kept so the change notification carries both the before
                    // and after values.
                    StateSnapshot oldSnapshot = snapshot;
                    snapshot = AttributeFactory.build(store.getSnapshot(), config);
                    notifySnapshotChange(oldSnapshot, snapshot, SnapshotChange.UPDATED);
                }
                finally
                {
                    StrictMode.setThreadPolicy(currThreadPolicy);
                }

                runEvents(currentState, new CompleteTask(this, flagHolder));
            }
            if (flag == 0)
            {
                return;
            }
        }

        Log2.logDebugGated(TAG, STRINGS[4]);
        // flagHolder is dereferenced without a null check on this path, so callers must pass one.
        flagHolder.run();
    }

    /**
     * Applies the config only if there is no current record or the current version is not newer.
     * For example, current 5 and config 5 applies, while current 6 and config 5 is skipped.
     */
    private synchronized void applyIfNewer(ParsedElement currentState, ClientSession clientSession, MetaMetaData currentConfig, Set<Long> activeKeys, boolean resetState, FilterState group)
    {
        MetaMetaData potentialState = getCurrentRecord();
        if(potentialState == null || ((potentialState.getElement().getVersion()) <= currentState.getVersion())
        ) {
            applyTransition((ExperimentConfig) currentState, clientSession, currentConfig, activeKeys, resetState, group);
        }
    }

    /**
     * Listeners are notified before the new id is stored.
     */
    public void setUserId(String userId)
    {
        for (SettingsListener listener : settingsListeners)
        {
            listener.onChanged();
        }
        this.userId = userId;
    }

    /**
     * Wraps the loader chain starting at node, with fallback as the task that follows it.
     */
    static FlagHolder buildRuleTask(ParsedElement currentState, LinkedNode<ElementLoader> node, FlagHolder fallback)
    {
        return new RuleTask(node, fallback, currentState);
    }

    private static FlagHolder buildEventTask(ParsedElement currentState, LinkedNode<ElementLoader> node, FlagHolder fallback)
    {
        return new EventTask(node, fallback, currentState);
    }

    private void runRules(ParsedElement currentState, FlagHolder nextTask)
    {
        // A fresh chain is built from ruleList on every call, and nextTask is handed on as its
        // fallback.
        FlagHolder rule = buildRuleTask(currentState, LinkedNode.fromList(ruleList), nextTask);
        rule.run();
    }

    private void runEvents(ParsedElement currentState, FlagHolder nextTask)
    {
        // Same chain building as runRules, but using event tasks instead of rule tasks.
        FlagHolder rule = buildEventTask(currentState, LinkedNode.fromList(ruleList), nextTask);
        rule.run();
    }

    void onSyncFailure()
    {
        // Failures count only when the store is enabled and a pushed config is in effect. After
        // the revert on the second failure, isOverridden is false, so later failures return here
        // until applyRemoteConfig resets the count.
        if (!config.getStore().isEnabled()) return;
        if (!isOverridden()) return;

        retryCount++;

        // after two consecutive failures, revert to the default state
        if (retryCount == 2)
        {
            revertToDefault();
            if (Event.SCRIPT == 0)
            {
                return;
            }
        }

        // on the first failure, close the current state
        if (retryCount == 1)
        {
            stateHolder.close();
        }
    }

    /**
     * The counter reset and the cursor switch happen under the lock. The dispatch and the bridge
     * send happen outside it, so the dispatcher runs without this instance's monitor held.
     */
    public void applyRemoteConfig(ExperimentConfig experimentConfig)
    {
        synchronized (this)
        {
            // reset failure counter
            retryCount = 0;

            Log2.logInfo(TAG, STRINGS[9]);
            stateHolder = pendingState;
            stateHolder.close();
            // The pending cursor is closed and reset, so a newly applied config starts from an
            // empty cursor.
            stateHolder.reset();
        }
        // Dispatched with an empty session id and a null timestamp, unlike revertToDefault, which
        // passes the stored record's values.
        dispatcher.dispatch(experimentConfig, "", null, true);
        try
        {
            // The checksum is computed from the snapshot as it stands, and the config is sent in
            // its unwrapped JSON form.
            bridge.invoke(STRINGS[7], getTimestamp(), new Object[]{JsonUtils.unwrapJson(experimentConfig.toJson())});
        }
        catch (JSONException e)
        {
            Log2.logWarningGatedThrowable(TAG, STRINGS[8], e);
            // A serialization failure is reported as SYNC_FAILURE, after the state has already
            // switched to the pending cursor.
            config.getEvents().dispatch(EventKeys.SYNC_FAILURE, e);
        }
    }

    /**
     * Closes the current cursor and makes the default current. It then re-dispatches the default
     * record's config, if there is one, and tells the bridge with a null argument.
     */
    public void revertToDefault()
    {
        MetaMetaData object;
        ParsedElement element = null;
        synchronized (this)
        {
            stateHolder.close();
            stateHolder = defaultState;
            object = stateHolder.getRecord();
            if (object != null)
            {
                element = object.getElement();
            }
        }
        if (element instanceof ExperimentConfig)
        {
            // object cannot be null here, because element is set only when object is non-null.
            dispatcher.dispatch((ExperimentConfig) element, object.getSessionId(), object.getTimestamp(), true);
        }
        // This call is made even when the default cursor holds no record.
        bridge.invoke(STRINGS[15], getTimestamp(), new Object[]{null});
    }

    // a null map reverts to the default state; otherwise the map is applied as a remote config
    public void applyConfigMap(Map<Object, Object> state)
    {
        if (state == null)
        {
            revertToDefault();
            if (Event.SCRIPT == 0)
            {
                return;
            }
        }

        // A parse failure leaves remoteConfig null, so the failure is reported and nothing is
        // applied.
        ExperimentConfig remoteConfig = null;
        try
        {
            remoteConfig = ExperimentConfig.parse(JsonUtils.toJsonObject(state), config);
        }
        catch (JSONException e)
        {
            Log2.logWarningGatedThrowable(TAG, STRINGS[0], e);
            config.getEvents().dispatch(EventKeys.SYNC_FAILURE, e);
        }
        if (remoteConfig != null)
        {
            applyRemoteConfig(remoteConfig);
        }
    }

    /*
        Determine if event should be created, inserted, or replaced with a new one
     */
    synchronized void applyEventInternal(ExperimentConfig event, String name, String key, boolean updateSync, ClientSession clientSession, Set<Long> activeKeys, boolean resetState, FilterState group, FlagHolder flagHolder)
    {
        // The candidate record uses a final true flag; applyEvent passes updateSync as false, so
        // there the decision rests on shouldReplace alone.
        MetaMetaData cursor = stateHolder.getRecord();
        MetaMetaData tempEvent = new MetaMetaData(sessionId, name, key, config.getTaskFactory().getDeviceId(), config.getTaskFactory().getClientVersion(), event, activeKeys, Utils.getName2(), true);

        // no forced update and no replacement needed: just store the record
        if (!updateSync && !shouldReplace(cursor, tempEvent))
        {
            // This is the plain store path: the record is written and the optional continuation
            // runs, without going through the rule chain.
            stateHolder.record(tempEvent);
            if (flagHolder == null)
            {
                return;
            }
            flagHolder.run();
            return;
        }

        int version = event.getVersion();
        // The continuation is built from the candidate record and the config's version, and it
        // runs after the rule chain finishes.
        FlagHolder nextTask = new MetaDataUpdateTask(this, version, tempEvent, event, clientSession, activeKeys, resetState, group, flagHolder);
        runRules(event, nextTask);
    }

    /**
     * Converts ConfigValue entries to plain maps through their JSON form, keeping the same keys,
     * so they can travel through the bridge.
     */
    private static Map<String, Map<Object, Object>> serializeConfigs(Map<String, ConfigValue> richMap) throws JSONException
    {
        int flag = Event.SCRIPT;
        Map<String, Map<Object, Object>> payload = new HashMap<String, Map<Object, Object>>();
        for (Map.Entry<String, ConfigValue> entry : richMap.entrySet())
        {
            payload.put(entry.getKey(), JsonUtils.unwrapMap(entry.getValue().getJson()));
            if (flag != 0)
            {
                break;
            }
        }
        return payload;
    }

    /**
     * Inverse of serializeConfigs. A decoded entry that is not a ConfigValue comes out as a
     * JSONException, so callers handle a single failure type.
     */
    private Map<String, ConfigValue> deserializeConfigs(Map<String, Map<Object, Object>> richMap) throws JSONException
    {
        int flag = Event.SCRIPT;
        Map<String, ConfigValue> payload = new HashMap<String, ConfigValue>();
        for (Map.Entry<String, Map<Object, Object>> entry : richMap.entrySet())
        {
            try
            {
                ConfigValue richValue = (ConfigValue) StoreEntry.decode(JsonUtils.toJsonObject(entry.getValue()), config);
                payload.put(entry.getKey(), richValue);
            }
            catch (ClassCastException e)
            {
                // report a value of the wrong type as a JSON error
                throw new JSONException(e.getMessage());
            }
            if (flag != 0)
            {
                break;
            }
        }
        return payload;
    }

    /**
     * Bridge target. The parameter order matches both the reflection lookup in the constructor and
     * the argument array that storeSnapshot sends.
     */
    private synchronized void restoreSnapshot(Map<Object, Object> metaMeta, Map<String, Map<Object, Object>> configMap, Map<String, Map<Object, Object>> groupMap, Map<String, Long> audienceHashes, Set<Long> targetKeys, Set<String> payloadGroups, List<Object> journal)
    {
        try
        {
            StateSnapshot oldSnapshot = snapshot;

            // de-serialize the state record
            MetaMetaData record = MetaMetaData.fromJson(JsonUtils.toJsonObject(metaMeta), config);

            // de-serialize flag and group payloads
            Map<String, ConfigValue> configs = deserializeConfigs(configMap);
            Map<String, ConfigValue> groups = deserializeConfigs(groupMap);
            List<RuleEntry> delta = RuleEntry.fromJsonArray(JsonUtils.toJsonArray(journal));

            // The snapshot is replaced only after every part has decoded. On either exception the
            // old snapshot stays in place and SYNC_FAILURE is dispatched.
            snapshot = new StateSnapshot(record, configs, groups, audienceHashes, targetKeys, payloadGroups, delta);
            notifySnapshotChange(oldSnapshot, snapshot, SnapshotChange.RESTORED);
        }
        catch (JSONException e)
        {
            Log2.logWarningGatedThrowable(TAG, STRINGS[16], e);
            config.getEvents().dispatch(EventKeys.SYNC_FAILURE, e);
        }
        catch (ConfigException e)
        {
            Log2.logWarningGatedThrowable(TAG, STRINGS[17], e);
            config.getEvents().dispatch(EventKeys.SYNC_FAILURE, e);
        }
    }

    /**
     * Replaces and announces the snapshot, then sends it through the bridge in restoreSnapshot's
     * parameter order.
     */
    private synchronized void storeSnapshot(MetaMetaData metaMeta, Map<String, ConfigValue> payload, Map<String, ConfigValue> groupPayload, Map<String, Long> audienceHashes, Set<Long> activeTests, Set<String> activeGroups, List<RuleEntry> ruleEntries)
    {
        StateSnapshot oldSnapshot = snapshot;
        snapshot = new StateSnapshot(metaMeta, payload, groupPayload, audienceHashes, activeTests, activeGroups, ruleEntries);
        notifySnapshotChange(oldSnapshot, snapshot, SnapshotChange.UPDATED);

        try
        {
            // getTimestamp runs after the replacement, so the checksum reflects the new flag and
            // group keys.
            bridge.invoke(
                STRINGS[6],
                getTimestamp(),
                new Object[]{
                    JsonUtils.unwrapMap(metaMeta.toJson()), serializeConfigs(payload), serializeConfigs(groupPayload), audienceHashes, activeTests, activeGroups, JsonUtils.unwrapList(RuleEntry.toJsonArray(ruleEntries))
                }
            );
        }
        catch (JSONException e)
        {
            // A serialization failure still leaves the local snapshot updated; only the send is
            // lost.
            Log2.logWarningGatedThrowable(TAG, STRINGS[5], e);
            config.getEvents().dispatch(EventKeys.SYNC_FAILURE, e);
        }
    }

    /**
     * Evaluates the config against the current targeting state and fills the payload collections.
     * It then stores the snapshot and publishes a session whose assignments are hiddenKeys.
     */
    private synchronized void applyTransition(ExperimentConfig experimentConfig, ClientSession clientSession, MetaMetaData currentConfig, Set<Long> activeKeys, boolean resetState, FilterState group)
    {
        int flag = Event.SCRIPT;
        // The events are copied, so appending assignments below leaves the session's own list
        // unchanged.
        List<Object> events = new ArrayList<Object>(clientSession.getEvents());
        Map<Long, Bucket> attributes = clientSession.getAssignments();

        // The variables are registered before variableFlags.get() is read on the next line, so the
        // filter state sees the new flags.
        variableFlags.register(experimentConfig.getVariables(), group);

        FilterState state = group.withFlags(variableFlags.get()).withGroups(sampler.getMap()).withVersion(experimentConfig.getVersion());

        Map<String, ConfigValue> cacheMap = new HashMap<String, ConfigValue>();
        Map<String, ConfigValue> groupMap = new HashMap<String, ConfigValue>();
        Map<String, Long> audienceHashes = new HashMap<String, Long>();
        Map<Long, Bucket> hiddenKeys = new HashMap<Long, Bucket>();
        Set<Long> activeTests = new HashSet<Long>();
        Set<String> allowedGroups = new HashSet<String>();
        List<RuleEntry> ruleEntries = new ArrayList<RuleEntry>();
        SettingsBuilder feature = SettingsBuilder.createDefault();

        // evaluated once, before the triggers are processed
        boolean previouslyTargeted = allMatch(experimentConfig.getTargetingRules(), state);

        // The tracking payload is built only when there are no active keys or a reset is
        // requested; it fills groupMap, audienceHashes and ruleEntries.
        if (activeKeys.isEmpty() || resetState)
        {
            buildTrackingPayload(experimentConfig, groupMap, audienceHashes, ruleEntries, state, config);
        }

        // This replaces the empty set created above with the group keys matched for the active
        // keys.
        allowedGroups = collectKeys(experimentConfig, activeKeys, state);

        // Fills cacheMap, hiddenKeys, activeTests, audienceHashes, ruleEntries and the settings
        // builder for the variant.
        buildPayload(experimentConfig, attributes, hiddenKeys, cacheMap, activeTests, audienceHashes, ruleEntries, feature, activeKeys, state, apiKey, userId, config);

        // collect the rule of each trigger that applies either directly or as an optional configuration
        for (Trigger event : experimentConfig.getTriggers())
        {
            // A trigger with optional conditions counts only when the targeting rules matched, as
            // computed once before any triggers were handled.
            if (anyMatch(event.getConditions(), state) || (allMatch(event.getOptionalConditions(), state) && previouslyTargeted))
            {
                ruleEntries.add(event.getRule());
            }
            if (flag != 0)
            {
                break;
            }
        }

        // Add any config entries from events which were not in hiddenKeys
        for (Map.Entry<Long, Bucket> entry : attributes.entrySet())
        {
            // Assignments that buildPayload did not claim into hiddenKeys are passed along as
            // events.
            if (!hiddenKeys.containsKey(entry.getKey()))
            {
                events.add(entry.getValue());
            }
            if (flag != 0)
            {
                break;
            }
        }

        // The variant is set before the snapshot is stored and sent; publishing comes last, with
        // -1L in the new session.
        experimentHolder.setVariant(feature.build());
        storeSnapshot(currentConfig, cacheMap, groupMap, audienceHashes, activeTests, allowedGroups, ruleEntries);
        publishState(new ClientSession(hiddenKeys, events, -1L));

        Log2.logVerboseGated(TAG, STRINGS[2] + allowedGroups);
        Log2.logInfoGated(TAG, STRINGS[3]);
    }

    /**
     * A null evaluation result counts as no match, and an empty list gives false.
     */
    private static boolean anyMatch(List<Criterion> criteria, FilterState filterState)
    {
        int flag = Event.SCRIPT;
        for (Criterion criterion : criteria)
        {
            Boolean result = criterion.evaluate(filterState);
            if (result != null && result)
            {
                return true;
            }
            if (flag != 0)
            {
                break;
            }
        }
        return false;
    }

    /**
     * A null list gives true, and so does an empty one. A null evaluation result counts as a
     * failure, so a single null makes the whole result false.
     */
    private static boolean allMatch(List<Criterion> criteria, FilterState filterState)
    {
        int flag = Event.SCRIPT;
        if (criteria == null)
        {
            return true;
        }
        for (Criterion criterion : criteria)
        {
            Boolean result = criterion.evaluate(filterState);
            if (result == null || !result)
            {
                return false;
            }
            if (flag != 0)
            {
                break;
            }
        }
        return true;
    }

    private static Set<String> collectKeys(ExperimentConfig test, Set<Long> activeKeys, FilterState filterState)
    {
        // The id filter and context are stored in the shared QueryState and also added to the
        // builder. The config's matches call walks the builder, and the keys are read back from
        // the state afterwards.
        QueryState state = new QueryState();

        LongSetFilter idFilter = new LongSetFilter(activeKeys);
        QueryState.setIds(state, idFilter);

        FilterContext filterContext = new FilterContext(filterState);
        QueryState.setContext(state, filterContext);

        QueryBuilder filter = new QueryBuilder(state);
        filter.addFilter(idFilter);
        filter.addFilter(filterContext);
        test.matches(filter);
        return QueryState.getKeys(state);
    }

    private static void buildPayload(ExperimentConfig test, Map<Long, Bucket> attributes, Map<Long, Bucket> hidden, Map<String, ConfigValue> payload, Set<Long> activeTests, Map<String, Long> audienceHashes, List<RuleEntry> pendingRules, SettingsBuilder settings, Set<Long> activeKeys, FilterState filterState, String apiKey, String userId, SessionManager config)
    {
        // Builds the matcher graph: the root matcher is chained to the value matcher and then to
        // the options matcher.
        ValueMatcher valueMatcher = new ValueMatcher(attributes, hidden, activeTests, payload, audienceHashes, pendingRules, config);
        RootMatcher rootMatcher = new RootMatcher(null);
        OptionsMatcher optionsMatcher = new OptionsMatcher(settings);
        ChainedMatcher builder = new ChainedMatcher(rootMatcher, new ChainedMatcher(valueMatcher, optionsMatcher));

        FilterContext filterContext = new FilterContext(filterState);
        FilterSource filterSource = new FilterSource();
        Filter nextFilter = new Filter();
        LongSetFilter activeFilter = new LongSetFilter(activeKeys);
        Collector collector = new Collector();
        ExperimentMatcher experimentMatcher = new ExperimentMatcher(apiKey, userId, builder);
        // Filters are added to the experiment matcher in this order before the cross links are
        // set.
        experimentMatcher.addFilter(filterContext);
        experimentMatcher.addFilter(activeFilter);
        experimentMatcher.addFilter(filterSource);
        experimentMatcher.addFilter(nextFilter);
        experimentMatcher.addFilter(collector);

        // The cross links let nextFilter, the root matcher, the options matcher and the value
        // matcher reach the shared context, active-key filter and collector.
        Filter.setSource(nextFilter, filterSource);
        Filter.setContext(nextFilter, filterContext);
        Filter.setActive(nextFilter, activeFilter);

        FilterSource.setMatcher(filterSource, experimentMatcher);

        RootMatcher.setContext(rootMatcher, filterContext);
        RootMatcher.setActive(rootMatcher, activeFilter);
        RootMatcher.setNext(rootMatcher, nextFilter);

        OptionsMatcher.setNext(optionsMatcher, nextFilter);

        ValueMatcher.setCollector(valueMatcher, collector);
        ValueMatcher.setNext(valueMatcher, nextFilter);

        // The walk over the config fills the maps and sets passed in through ValueMatcher and
        // OptionsMatcher.
        test.matches(experimentMatcher);
    }

    private static void buildTrackingPayload(ExperimentConfig test, Map<String, ConfigValue> payload, Map<String, Long> audienceHashes, List<RuleEntry> pendingRules, FilterState filterState, SessionManager config)
    {
        // The tracking context owns the output collections; the collector and filter context are
        // attached to it and to the builder.
        TrackingContext state = new TrackingContext(payload, audienceHashes, pendingRules, config);

        TrackingCollector collector = new TrackingCollector();
        TrackingContext.setCollector(state, collector);

        FilterContext filterContext = new FilterContext(filterState);
        TrackingContext.setContext(state, filterContext);

        TrackingBuilder filter = new TrackingBuilder(state)
            .withContext(filterContext)
            .withCollector(collector);

        test.matches(filter);
    }

    // Check if existing event should be replaced with incoming event
    private static boolean shouldReplace(MetaMetaData currentHolder, MetaMetaData newHolder)
    {
        // Always replace null events

        if (currentHolder == null)
        {
            return true;
        }

        // Replace events if new events have a higher version

        if(newHolder.getElement().getVersion() > currentHolder.getElement().getVersion())
        {
            return true;
        }
        // When the new version is not higher, a current element that is not an ExperimentConfig is
        // still replaced.
        if (!(currentHolder.getElement() instanceof ExperimentConfig))
        {
            return true;
        }

        // Always replace events if session Id changes

        if (!newHolder.getSessionId().equals(currentHolder.getSessionId()))
        {
            return true;
        }

        // Replace events if hashes differ

        if (!newHolder.getHash().equals(currentHolder.getHash()))
        {
            return true;
        }

        // Reached only for the same version, the same session and an equal hash, in which case
        // applyEventInternal just stores the record.
        return false;
    }

    // the targeting state (SettingsStore) that configs are evaluated in: the store's attributes, the variables'
    // flags and the loaded audience lists
    public void addListener(SettingsListener listener)
    {
        // Listeners added here are notified by setUserId.
        settingsListeners.add(listener);
    }

    public void clear()
    {
        // Same as revertToDefault.
        revertToDefault();
    }

    public void applyUpdate(ExperimentConfig update)
    {
        // Same as applyRemoteConfig.
        applyRemoteConfig(update);
    }

    public Lookup getLookup()
    {
        return dispatcher;
    }

    public Map<String, Object> getDefaultAttributes()
    {
        return dispatcher.getAttributes(AttributeScope.DEFAULT);
    }

    public Map<String, Object> getAttributes()
    {
        return dispatcher.getAttributes(AttributeScope.SYSTEM);
    }

    public Map<String, Boolean> getFlags()
    {
        return variableFlags.get();
    }

    public List<Map<String, Object>> getAttributeMaps()
    {
        // The values are copied into a new list, detached from the dispatcher's map.
        return new ArrayList<Map<String, Object>>(dispatcher.getAttributeMapsById().values());
    }

    public Map<String, Set<String>> getGroups()
    {
        return sampler.getMap();
    }

    public Map<String, ?> getValues(EntryFilter filter)
    {
        return dispatcher.getValues(filter);
    }

    public SettingsOwner.States current()
    {
        return this;
    }

    public FilterState find(int version)
    {
        // Builds a filter state from the live attributes, flags, attribute maps and groups, with
        // RemoteSettings.DEFAULT and the given version.
        return new FilterState(getLookup(), getDefaultAttributes(), getAttributes(), getFlags(), getAttributeMaps(), getGroups(), RemoteSettings.DEFAULT, version);
    }

    public synchronized void addListener(StateListener listener)
    {
        // These are the listeners that the posted tasks work with.
        listeners.add(listener);
    }

    private synchronized void publishState(ClientSession session)
    {
        // The published session is handed to the main executor, and the bridge is then told with
        // no arguments.
        config.getTaskFactory().post(ExecutorKind.MAIN, new PublishTask(this, session));
        bridge.invoke(STRINGS[1], getTimestamp(), new Object[0]);
    }

    private synchronized void fireRefresh()
    {
        // Bridge target; it only posts FireRefreshTask to the main executor.
        config.getTaskFactory().post(
            ExecutorKind.MAIN,
            new FireRefreshTask(this)
        );
    }

    private synchronized void notifySnapshotChange(StateSnapshot old, StateSnapshot snapshot, SnapshotChange reason)
    {
        // Posts the old snapshot, the new snapshot and the reason to the main executor; the
        // listeners are reached from there.
        config.getTaskFactory().post(
            ExecutorKind.MAIN,
            new RouteChangeRunnable(this, old, snapshot, reason)
        );
    }

    final synchronized boolean isOverridden()
    {
        // checking for equality is ok, because defaultState will never be accessed outside of this class
        return stateHolder != defaultState;
    }

    public synchronized MetaMetaData getCurrentRecord()
    {
        // The record of whichever cursor is current.
        return stateHolder.getRecord();
    }

    public synchronized Set<Long> getCachedKeys()
    {
        // Returns an empty set when there is no snapshot yet.
        return snapshot != null ? snapshot.getFlagKeys() : Collections.<Long>emptySet();
    }

    public synchronized StateSnapshot getSnapshot()
    {
        return snapshot;
    }

    // accessors used by the task classes
    static void applyStateIfNewer(StateSyncManager manager, ParsedElement currentState, ClientSession clientSession, MetaMetaData currentConfig, Set activeKeys, boolean resetState, FilterState group)
    {
        // Lets task classes reach the private applyIfNewer.
        manager.applyIfNewer(currentState, clientSession, currentConfig, activeKeys, resetState, group);
    }

    static FlagHolder createEventTask(ParsedElement currentState, LinkedNode node, FlagHolder fallback)
    {
        // Lets task classes extend the event chain from a given node.
        return buildEventTask(currentState, node, fallback);
    }

    static void applyConfigTransition(StateSyncManager manager, ExperimentConfig experimentConfig, ClientSession clientSession, MetaMetaData currentConfig, Set activeKeys, boolean resetState, FilterState group)
    {
        // Lets task classes reach the private applyTransition directly, skipping the version check
        // in applyIfNewer.
        manager.applyTransition(experimentConfig, clientSession, currentConfig, activeKeys, resetState, group);
    }
}
