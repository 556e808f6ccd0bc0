/*
 * Holds a list of change batches keyed by the actions that own them, and narrows that list step by
 * step as a component hierarchy is walked. applyUpdates bumps a generation counter, inserts the
 * updates' action paths into the batches, and then drops batches that do not advance to the new
 * generation. matchAgainst keeps the batches whose owner gives the action a score of zero or more,
 * adding that score to the running total held in the scores map; matchChildren first descends one
 * level. Matching returns a new matcher and leaves this one unchanged. getComponents and the typed
 * getters read pending changes out of the current batches.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ComponentMatcher {
    /**
     * Incremented once per applyUpdates call and used as the level at which new batches are
     * created and retention is checked. New matchers start it at zero.
     */
    private int generation;
    private List<ChangeBatch> entries;
    /**
     * Running match score per batch, filled by matchAgainst. It is null on the matcher from
     * create, and matchAgainst reads that as a starting score of zero.
     */
    private Map<ChangeBatch, Integer> scores;

    private ComponentMatcher(List<ChangeBatch> entries, Map<ChangeBatch, Integer> scores) {
        this.entries = entries;
        this.scores = scores;
        this.generation = 0;
    }

    private ComponentMatcher(List<ChangeBatch> entries) {
        this(entries, null);
    }

    public static ComponentMatcher create() {
        return new ComponentMatcher(new ArrayList<ChangeBatch>());
    }

    public boolean isEmpty() {
        return this.entries.isEmpty();
    }

    public Integer getFirstGeneration() {
        // Null when there are no batches; otherwise the generation of the batch at index 0 only.
        return this.isEmpty()?null:ChangeBatch.generationOf(this.entries.get(0));
    }

    /**
     * Concatenates the batches' pending changes in list order into a fresh list, so callers may
     * modify the result.
     */
    public List<PendingChange> getComponents() {
        boolean earlyExit = testMode;
        ArrayList components = new ArrayList();
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ChangeBatch batch = (ChangeBatch)iterator.next();
            components.addAll(ChangeBatch.pendingOf(batch));
            if(earlyExit) {
                break;
            }
        }

        return components;
    }

    /**
     * Uses isInstance, so subclasses of type are kept too, and keeps the order that getComponents
     * produced.
     */
    private <T extends PendingChange> List<T> filterByType(Class<T> type) {
        boolean earlyExit = testMode;
        ArrayList matches = new ArrayList();
        Iterator iterator = this.getComponents().iterator();

        while(iterator.hasNext()) {
            PendingChange change = (PendingChange)iterator.next();
            if(type.isInstance(change)) {
                matches.add(type.cast(change));
            }

            if(earlyExit) {
                break;
            }
        }

        return matches;
    }

    public List<PropertyBinding> getPropertyBindings() {
        return this.filterByType(PropertyBinding.class);
    }

    public List<FeatureChange> getFeatureChanges() {
        return this.filterByType(FeatureChange.class);
    }

    /**
     * Inserts path starting at position index. If a batch here is owned by the action at index,
     * the first such batch receives the rest of the path through dispatch with index + 1.
     * Otherwise a new batch holding the remaining actions is appended. index must be below
     * path.size(). Example: path [A, B, C] at index 0 with no batch owned by A appends a batch
     * owned by A with remaining [B, C].
     */
    final void addPath(List<Action> path, List<PendingChange> changes, int index, int level) {
        boolean earlyExit = testMode;
        Action action = path.get(index);
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ChangeBatch batch = (ChangeBatch)iterator.next();
            if(ChangeBatch.ownerOf(batch).equals(action)) {
                batch.dispatch(path, changes, index + 1, level);
                return;
            }

            if(earlyExit) {
                break;
            }
        }

        // The actions after index. This is empty when index is the last position.
        List remaining = path.subList(index + 1, path.size());
        this.entries.add(ChangeBatch.createBatch(remaining, changes, action, level));
    }

    private void addPathFromRoot(List<Action> path, List<PendingChange> changes, int level) {
        this.addPath(path, changes, 0, level);
    }

    /**
     * Replaces entries with the batches whose advanceTo(level) returns true and reports whether
     * any was kept. With no batches it leaves an empty list and returns false.
     */
    private boolean retainMatching(int level) {
        boolean earlyExit = testMode;
        ArrayList retained = new ArrayList();
        boolean anyRetained = false;
        Iterator iterator = this.entries.iterator();

        while(iterator.hasNext()) {
            ChangeBatch batch = (ChangeBatch)iterator.next();
            if(batch.advanceTo(level)) {
                retained.add(batch);
                anyRetained = true;
            }

            if(earlyExit) {
                break;
            }
        }

        this.entries = retained;
        return anyRetained;
    }

    public void applyUpdates(List<PathUpdate> updates) {
        boolean earlyExit = testMode;
        // The generation is bumped before the paths are added, so the new batches and the
        // retention check below use the same level.
        ++this.generation;
        Iterator iterator = updates.iterator();

        while(iterator.hasNext()) {
            PathUpdate update = (PathUpdate)iterator.next();
            this.addPathFromRoot(update.path, update.changes, this.generation);
            if(earlyExit) {
                break;
            }
        }

        // Runs after all insertions, so batches just created at this generation are judged along
        // with the older ones. The boolean result is ignored here.
        this.retainMatching(this.generation);
        if(FlagHolder.enabled) {
            testMode = !earlyExit;
        }

    }

    /**
     * Builds a new matcher from the batches whose owner gives action a score of zero or more; a
     * negative score drops the batch. A kept batch's total is its earlier score plus the new one:
     * an earlier 2 and a new 3 give 5. The list is then ordered by ScoreComparator over those
     * totals.
     */
    public ComponentMatcher matchAgainst(Action action, ValueLookup lookup) {
        boolean earlyExit = testMode;
        ArrayList matched = new ArrayList();
        HashMap matchedScores = new HashMap();
        if(!this.entries.isEmpty()) {
            Iterator iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                ChangeBatch batch = (ChangeBatch)iterator.next();
                int previousScore = 0;
                if(this.scores != null) {
                    // When scores is non-null it holds every entry, because matchAgainst and
                    // expandChildren fill the list and the map together.
                    previousScore = this.scores.get(batch).intValue();
                }

                int score = ChangeBatch.ownerOf(batch).matchScore(action, lookup);
                if(score >= 0) {
                    matched.add(batch);
                    matchedScores.put(batch, Integer.valueOf(previousScore + score));
                }

                if(earlyExit) {
                    break;
                }
            }

            Collections.sort(matched, new ScoreComparator(this, matchedScores));
        }

        return new ComponentMatcher(matched, matchedScores);
    }

    /**
     * Flattens the child batches of the current batches into one list, and each child inherits its
     * parent's running score. It reads this.scores, so it needs non-null scores whenever there are
     * entries, as on a matcher returned by matchAgainst.
     */
    private ComponentMatcher expandChildren() {
        boolean earlyExit = testMode;
        ArrayList children = new ArrayList();
        HashMap childScores = new HashMap();
        if(!this.entries.isEmpty()) {
            Iterator iterator = this.entries.iterator();

            while(iterator.hasNext()) {
                ChangeBatch batch = (ChangeBatch)iterator.next();
                Iterator childIterator = ChangeBatch.childrenOf(batch).entries.iterator();

                while(childIterator.hasNext()) {
                    ChangeBatch child = (ChangeBatch)childIterator.next();
                    children.add(child);
                    childScores.put(child, this.scores.get(batch));
                    if(earlyExit) {
                        break;
                    }
                }

                if(earlyExit) {
                    break;
                }
            }
        }

        return new ComponentMatcher(children, childScores);
    }

    /**
     * Descends one level and scores there, so a child's total is its parent's total plus its own
     * score for action.
     */
    public ComponentMatcher matchChildren(Action action, ValueLookup lookup) {
        return this.expandChildren().matchAgainst(action, lookup);
    }

    /**
     * Lets other classes in the package run retainMatching on a matcher.
     */
    static boolean advanceAll(ComponentMatcher matcher, int level) {
        return matcher.retainMatching(level);
    }

    public static boolean testMode;
}
