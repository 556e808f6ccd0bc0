/*
 * Task holding a style version and a style list; when run it passes a StyleApplyHandler built
 * around itself to the manager's thread checker through runOnThread.
 */
package com.apptimize;

import java.util.List;

class StyleUpdateTask extends FlagHolder {
    final Integer styleVersion;
    final List styles;
    final PresenterManager manager;

    StyleUpdateTask(final PresenterManager manager, final Integer styleVersion, final List styles) {
        this.manager = manager;
        this.styleVersion = styleVersion;
        this.styles = styles;
    }

    @Override
    public void run() {
        this.manager.threadChecker.runOnThread(new StyleApplyHandler(this));
    }
}
