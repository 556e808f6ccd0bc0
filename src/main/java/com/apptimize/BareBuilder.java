/*
 * Base for builders whose build wraps only the common BaseBuilder fields in an EmptyEventSpec;
 * subclasses just close the self-type.
 */
package com.apptimize;

public abstract class BareBuilder<T extends BareBuilder<T>> extends BaseBuilder<T, EmptyEventSpec> {

    public BareBuilder(EventContext context) {
        super(context);
    }

    @Override
    public EmptyEventSpec build() {
        return new EmptyEventSpec(this);
    }

}
