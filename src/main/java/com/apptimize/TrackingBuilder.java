/*
 * A NodeVisitor that walks every node depth-first and passes each accepted Condition not yet in
 * the collector to the TrackingContext. withContext and withCollector return this so they can be
 * chained, and both must be called before visit runs.
 */
package com.apptimize;

/** Walks the config and records each condition whose criteria match into the tracking context. */
class TrackingBuilder implements NodeVisitor {
    private final TrackingContext state;
    private FilterContext context;
    private TrackingCollector collector;

    TrackingBuilder(TrackingContext state) {
        this.state = state;
    }

    TrackingBuilder withContext(FilterContext context) {
        this.context = context;
        return this;
    }

    TrackingBuilder withCollector(TrackingCollector collector) {
        this.collector = collector;
        return this;
    }

    @Override
    public boolean visit(TreeNode node) {
        // The contains check skips conditions already in the collector's matched list. Without a
        // context or collector set, this line throws a NullPointerException.
        if (node instanceof Condition && context.accept(node) && !collector.matched.contains(node)) {
            state.record((Condition) node);
        }
        // Each child calls back into this visit through matches, so the whole subtree is walked;
        // the result is true for every node.
        for (TreeNode child : node.getChildren()) {
            child.matches(this);
        }
        return true;
    }
}
