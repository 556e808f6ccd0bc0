/*
 * Maps each targeting operator to its wire string; toString returns that string, and fromString
 * does a linear, case-sensitive search, so the mapping round-trips.
 */
package com.apptimize;

// Targeting operators of a Criterion; toString() gives the wire name
public enum Operator {
    EQUALS("="), NOT_EQUALS("!="), MATCHES("~"), NOT_MATCHES("!~"),
    GREATER_THAN(">"), GREATER_THAN_OR_EQUAL(">="), LESS_THAN("<"), LESS_THAN_OR_EQUAL("<="),
    IS_TRUE("is_true"), CONTAINS_MAP("contains_map"), IN("in"), NOT_IN("not_in"), INTERSECTS("intersects"),
    AND("and"), OR("or"), NOT("not"), IS_INDETERMINATE("is_indeterminate"), IS_DETERMINATE("is_determinate"),
    IS_NULL("is_null"), IS_NOT_NULL("is_not_null"), EXISTS("exists"), NOT_EXISTS("not_exists"),
    IS_KNOWN_OPERATOR("is_known_operator"), IS_UNKNOWN_OPERATOR("is_unknown_operator"),
    UNKNOWN("unknown");

    private final String wireName;

    Operator(String wireName) {
        this.wireName = wireName;
    }

    public static Operator fromString(String name) {
        for (Operator operator : values()) {
            // UNKNOWN is skipped in matching, yet "unknown" still yields UNKNOWN through the
            // fallback; a null name never equals a wire name, so null yields UNKNOWN too.
            if (operator != UNKNOWN && operator.wireName.equals(name)) {
                return operator;
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        return wireName;
    }
}
