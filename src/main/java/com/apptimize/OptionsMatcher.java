/*
 * For each Variant the next filter accepts, adds the variant's name as an attribute to the
 * SettingsBuilder; setNext must run before apply, since next starts null.
 */
package com.apptimize;

/** Puts each applied variant into the settings being built. */
class OptionsMatcher extends ChainedMatcher {
    private final SettingsBuilder settings;
    private Filter next;

    OptionsMatcher(SettingsBuilder settings) {
        super(null, null);
        this.settings = settings;
    }

    @Override
    void apply(TreeNode node) {
        if (node instanceof Variant && next.accept(node)) {
            settings.withAttribute(((Variant) node).getName());
        }
    }

    static Filter setNext(OptionsMatcher matcher, Filter next) {
        // Returns the assigned filter.
        return matcher.next = next;
    }
}
