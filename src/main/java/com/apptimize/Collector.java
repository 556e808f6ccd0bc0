package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Collects the variables the walk enters, in order; the last one is the parent of the variants that follow. */
class Collector extends Filter {
    final List<Variable> variables = new ArrayList<Variable>();

    @Override
    void enter(TreeNode node) {
        if (node instanceof Variable) {
            variables.add((Variable) node);
        }
    }

    Variable current() {
        return variables.isEmpty() ? null : variables.get(variables.size() - 1);
    }
}
