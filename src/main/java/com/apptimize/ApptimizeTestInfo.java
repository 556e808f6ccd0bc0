/*
 * An immutable record of a test's name, the variant name and whether the user has participated;
 * all three are fixed in the constructor and only read afterwards.
 */
package com.apptimize;

public class ApptimizeTestInfo {
    private final String testName;
    private final String variantName;
    private final boolean participated;

    public ApptimizeTestInfo(String testName, String variantName, boolean participated) {
        this.testName = testName;
        this.variantName = variantName;
        this.participated = participated;
    }

    public String getTestName() {
        return testName;
    }

    public String getVariantName() {
        return variantName;
    }

    public boolean userHasParticipated() {
        return participated;
    }
}
