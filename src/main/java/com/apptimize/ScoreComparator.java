/*
 * Orders batches by their scores in the given map, highest first, by comparing b's score to a's.
 */
package com.apptimize;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders matched batches by descending match score.
 */
class ScoreComparator implements Comparator<ChangeBatch> {
    final ComponentMatcher matcher;
    private final Map<ChangeBatch, Integer> scores;

    ScoreComparator(ComponentMatcher matcher, Map<ChangeBatch, Integer> scores) {
        this.matcher = matcher;
        this.scores = scores;
    }

    @Override
    public int compare(ChangeBatch a, ChangeBatch b) {
        // Both batches must have a score in the map; a missing one gives null, and compareTo then
        // throws.
        return scores.get(b).compareTo(scores.get(a));
    }
}
