package com.apptimize;

/** Runs the loaders of the chain one after the other (asynchronously), then the fallback. */
class RuleTask extends FlagHolder {
    final LinkedNode<ElementLoader> node;
    final FlagHolder fallback;
    final ParsedElement element;

    RuleTask(LinkedNode<ElementLoader> node, FlagHolder fallback, ParsedElement element) {
        this.node = node;
        this.fallback = fallback;
        this.element = element;
    }

    @Override
    public void run() {
        if (node == null) {
            fallback.run();
            return;
        }
        node.value.loadAsync(element, StateSyncManager.buildRuleTask(element, node.next, fallback));
    }
}
