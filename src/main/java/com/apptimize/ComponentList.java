/*
 * Builds a list of actions that begins with the given root action and keeps that root and a
 * presenter manager for later use.
 */
package com.apptimize;

import java.util.ArrayList;

/**
 * List of Actions that starts with the rootComponent
 */
class ComponentList extends ArrayList<Action> {

    final PresenterManager presenterManager;
    final Action rootComponent;

    ComponentList(PresenterManager presenterManager, Action rootComponent) {
        this.presenterManager = presenterManager;
        this.rootComponent = rootComponent;
        add(this.rootComponent);
    }

}
