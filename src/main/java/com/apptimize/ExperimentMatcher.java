package com.apptimize;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

/** Payload walk over the config: each node goes through the filters, then the matchers; variants are
 *  allocated from a hash of the app key, the user id and the variable name against their weights (percent). */
class ExperimentMatcher implements NodeVisitor {
    private final String apiKey;
    private final String userId;
    private final ChainedMatcher matcher;
    private final List<Filter> filters = new ArrayList<Filter>();

    ExperimentMatcher(String apiKey, String userId, ChainedMatcher matcher) {
        this.apiKey = apiKey;
        this.userId = userId;
        this.matcher = matcher;
    }

    void addFilter(Filter filter) {
        filters.add(filter);
    }

    @Override
    public boolean visit(TreeNode node) {
        for (Filter filter : filters) {
            filter.enter(node);
        }
        matcher.apply(node);
        for (TreeNode child : node.getChildren()) {
            child.matches(this);
        }
        return true;
    }

    Variant allocate(Variable variable) {
        CRC32 crc = new CRC32();
        crc.update((apiKey + ':' + userId + ':' + variable.getName()).getBytes(StandardCharsets.UTF_8));
        double bucket = (crc.getValue() % 10000L) / 100.0;
        double upper = 0;
        for (Variant variant : variable.getVariants()) {
            upper += variant.getWeight();
            if (bucket < upper) {
                return variant;
            }
        }
        return null;
    }
}
