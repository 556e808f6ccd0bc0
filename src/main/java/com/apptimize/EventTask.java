package com.apptimize;

/** Runs the loaders of the chain one after the other (synchronously), then the fallback. */
class EventTask extends FlagHolder {
    final LinkedNode<ElementLoader> node;
    final FlagHolder fallback;
    final ParsedElement element;

    EventTask(LinkedNode<ElementLoader> node, FlagHolder fallback, ParsedElement element) {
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
        node.value.loadSync(element, StateSyncManager.createEventTask(element, node.next, fallback));
    }
}
