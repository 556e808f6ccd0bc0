package com.apptimize;

/** Applies a node to two matchers in turn; base of the payload matchers. */
class ChainedMatcher {
    private final ChainedMatcher first;
    private final ChainedMatcher second;

    ChainedMatcher(ChainedMatcher first, ChainedMatcher second) {
        this.first = first;
        this.second = second;
    }

    void apply(TreeNode node) {
        first.apply(node);
        second.apply(node);
    }
}
