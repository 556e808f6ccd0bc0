/*
 * Registers SearchView's queryHint as a bindable CharSequence property, found by member lookup,
 * with the default binding mode.
 */
package com.apptimize;

import android.widget.SearchView;

/** Registers the query hint of search views. */
class SearchViewRegistrar {
    static void register(BindingRegistry registry) {
        registry.register(BindableProperty.create("queryHint", BindingMode.DEFAULT, TypeAdapter.forType(CharSequence.class), MemberLookup.find(SearchView.class, CharSequence.class, "queryHint")));
    }
}
