package com.apptimize;

import java.util.List;

// A record of the config tree reported to the dashboard (id, description, value resolved in a FilterState)
public abstract class VariantRecord implements TreeNode {
    public abstract Long getExperimentId();

    public abstract Object describe(FilterState state);

    public abstract Object resolve(FilterState state);

    @Override
    public boolean matches(NodeVisitor visitor) {
        return visitor.visit(this);
    }

    @Override
    public abstract List<TreeNode> getChildren();
}
