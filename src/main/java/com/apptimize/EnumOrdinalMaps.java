/*
 * Builds lookup tables from RenderKind and SourceKind ordinals to small case numbers, which a
 * switch over those enums can index. Constants not listed map to 0. A NoSuchFieldError for a
 * constant that is absent at run time is swallowed, so the remaining entries are still filled.
 */
package com.apptimize;

class EnumOrdinalMaps {
    static final int[] sourceKindOrdinals;
    static final int[] renderKindOrdinals = new int[RenderKind.values().length];
    static {
        try {
            renderKindOrdinals[RenderKind.GROUP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            renderKindOrdinals[RenderKind.TEXT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            renderKindOrdinals[RenderKind.IMAGE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }

        try {
            renderKindOrdinals[RenderKind.VIEW.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }

        sourceKindOrdinals = new int[SourceKind.values().length];

        try {
            sourceKindOrdinals[SourceKind.CACHED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }

        try {
            sourceKindOrdinals[SourceKind.REMOTE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }

        try {
            sourceKindOrdinals[SourceKind.LOCAL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}
