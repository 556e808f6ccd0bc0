/*
 * Store entry that wraps one item value under a category and a source. On request it writes that
 * item into a JSON result, reports a fixed masked type name, and contributes its single item when
 * entries collect items into a list.
 */
package com.apptimize;

import java.util.List;

import org.json.JSONObject;

public class ItemRecord extends StoreEntry
{
    private final ItemValue item;

    public ItemRecord(ItemValue item, EntryCategory category, EntrySource source)
    {
        super(category, source);
        this.item = item;
    }


    /**
     * Decoded once at class load and shared by every instance through getTypeName.
     */
    private static final String keyName = decode("");

    // Stored strings are XOR-masked with a repeating five-value key.
    private static String decode(String masked)
    {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++)
        {
            chars[i] = (char) (chars[i] ^ maskAt(i));
        }
        return new String(chars).intern();
    }

    private static int maskAt(int index)
    {
        switch (index % 5)
        {
            case 0:
                return 126;
            case 1:
                return 62;
            case 2:
                return 24;
            case 3:
                return 5;
            default:
                return 90;
        }
    }

    public ItemValue getItem()
    {
        return item;
    }

    @Override
    protected void applyJson(JSONObject result)
    {
        // Serialisation is delegated to the item, which writes into the result object the caller
        // supplies.
        item.writeTo(result);
    }

    @Override
    public String getTypeName()
    {
        return keyName;
    }

    @Override
    public void collectItems(List<ItemValue> items)
    {
        // Appends rather than replaces, so a list passed to several entries in turn ends up
        // holding all of their items.
        items.add(item);
    }
}
