/*
 * An Event whose data is the list of Actions gathered by a FilteredListBuilder; create() hands out
 * a builder preset to the ACTION_LIST context.
 */
package com.apptimize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class ActionListEventSpec extends Event
{
    private final List<Action> items;

    public static FilteredListBuilder<?> create()
    {
        return new FilteredListBuilderImpl(EventContext.ACTION_LIST);
    }

    protected ActionListEventSpec(FilteredListBuilder<?> flb)
    {
        super(flb);
        // The items are copied and wrapped, so later changes to the builder's list do not reach
        // this event.
        items = Collections.unmodifiableList(new ArrayList<Action>(flb.getItems()));
    }

    @Override
    protected void writeData(JSONObject data) throws JSONException
    {
        data.put("items", Action.serialize(items));
    }
}
