/*
 * Receives tree-node events and relays them to the listeners held by its ListenerOwner, walking
 * them in the order that owner's listener collection iterates. Package code builds it through the
 * two-argument constructor, because the one-argument one is private.
 */
package com.apptimize;

import java.util.Iterator;

class ListenerBroadcaster extends TreeNodeReceiver {
    final ListenerOwner owner;

    private ListenerBroadcaster(ListenerOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onEvent(TreeNode treeNode) {
        boolean flag = Listener.flag;
        Iterator iterator = this.owner.listeners.iterator();
        while (iterator.hasNext()) {
            ((Listener) iterator.next()).onEvent(treeNode);
            if (flag) {
                return;
            }
        }
    }

    ListenerBroadcaster(ListenerOwner listenerOwner, ConstructorTag tag) {
        this(listenerOwner);
    }
}
