package com.apptimize;

/** Node filter of the payload walk. This base is the combined decision: a variant applies when forced by the
 *  active keys, or when no sibling is forced, its variable is targeted and it is the variant selected. */
class Filter {
    private FilterSource source;
    private FilterContext context;
    private LongSetFilter active;

    // sees each node of the walk before the matchers do
    void enter(TreeNode node) {
    }

    boolean accept(TreeNode node) {
        if (!(node instanceof Variant)) {
            return context.accept(node);
        }
        if (active.accept(node)) {
            return true;
        }
        Variable variable = source.current();
        return variable != null && !active.accept(variable) && context.accept(variable) && source.accept(node);
    }

    static FilterSource setSource(Filter filter, FilterSource source) {
        return filter.source = source;
    }

    static FilterContext setContext(Filter filter, FilterContext context) {
        return filter.context = context;
    }

    static LongSetFilter setActive(Filter filter, LongSetFilter active) {
        return filter.active = active;
    }
}
