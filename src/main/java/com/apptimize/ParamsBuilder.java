/*
 * Builder for ParamsEventSpec that adds a name, a Permission filter and an extras map. It is the
 * only builder shown that overrides getFilter, so its filter replaces the null that BaseBuilder
 * returns.
 */
package com.apptimize;

import java.util.Map;

public abstract class ParamsBuilder<T extends ParamsBuilder<T>> extends BaseBuilder<T, ParamsEventSpec> {
    private String name;
    /**
     * Stays null until setFilter is called, and getFilter then returns null as in the base class.
     */
    private Permission filter;
    private Map<String, Object> extras;

    public ParamsBuilder(EventContext context) {
        super(context);
    }

    public T setName(String name) {
        this.name = name;
        return self();
    }

    public T setFilter(Permission filter) {
        this.filter = filter;
        return self();
    }

    public T setExtras(Map<String, Object> extras) {
        this.extras = extras;
        return self();
    }

    String getName() {
        return name;
    }

    Map<String, Object> getExtras() {
        return extras;
    }

    @Override
    public ParamsEventSpec build() {
        return new ParamsEventSpec(this);
    }

    /**
     * Public, unlike this class's other getters, because it overrides the public BaseBuilder
     * method.
     */
    @Override
    public Permission getFilter() {
        return filter;
    }

}
