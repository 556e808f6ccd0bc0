package com.apptimize;

// Store entry of a code-block test: the name of the variant's method to run.
public class TestEntry extends NamedEntry {
    // the kind that ApptimizeManager.runTest looks a test up under
    static final String KIND = ApptimizeManager.testKind();

    private final String methodName;

    public TestEntry(String testName, String methodName, boolean isApptimizeTest, EntryCategory category, EntrySource source) {
        super(null, testName, isApptimizeTest, category, source);
        this.methodName = methodName;
    }

    public String getMethodName() {
        return methodName;
    }

    @Override
    public String getTypeName() {
        return KIND;
    }
}
