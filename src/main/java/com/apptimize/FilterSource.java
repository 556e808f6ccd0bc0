package com.apptimize;

/** Allocation: on entering a variable asks the matcher which variant the user gets; accepts that variant. */
class FilterSource extends Filter {
    private ExperimentMatcher matcher;
    private Variable current;
    private Variant selected;

    @Override
    void enter(TreeNode node) {
        if (node instanceof Variable) {
            current = (Variable) node;
            selected = matcher.allocate(current);
        }
    }

    Variable current() {
        return current;
    }

    @Override
    boolean accept(TreeNode node) {
        return !(node instanceof Variant) || node == selected;
    }

    static ExperimentMatcher setMatcher(FilterSource source, ExperimentMatcher matcher) {
        return source.matcher = matcher;
    }
}
