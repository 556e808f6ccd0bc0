package com.apptimize;

import java.util.ArrayList;
import java.util.List;

/** Walks the config and keeps the names of the conditions and variables that one of its filters accepts
 *  (targeted, or with a forced variant). */
class QueryBuilder implements NodeVisitor {
    private final QueryState state;
    private final List<Filter> filters = new ArrayList<Filter>();

    QueryBuilder(QueryState state) {
        this.state = state;
    }

    void addFilter(Filter filter) {
        filters.add(filter);
    }

    @Override
    public boolean visit(TreeNode node) {
        String name = node instanceof Condition ? ((Condition) node).getName()
            : node instanceof Variable ? ((Variable) node).getName() : null;
        if (name != null) {
            for (Filter filter : filters) {
                if (filter.accept(node)) {
                    state.keys.add(name);
                    break;
                }
            }
        }
        for (TreeNode child : node.getChildren()) {
            child.matches(this);
        }
        return true;
    }
}
