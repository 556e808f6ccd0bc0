/*
 * A list of actions that starts with the root component at index 0 and keeps a reference to its
 * PresenterManager.
 */
package com.apptimize;

import java.util.ArrayList;

class RootComponentList extends ArrayList<Action> {
    final PresenterManager presenterManager;
    final Action rootComponent;

    RootComponentList(PresenterManager manager, Action rootComponent) {
        this.presenterManager = manager;
        this.rootComponent = rootComponent;
        this.add(this.rootComponent);
    }
}
