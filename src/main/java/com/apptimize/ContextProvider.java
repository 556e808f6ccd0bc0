package com.apptimize;

// Session context: a variable's flag by name, else the session's entry list (for CONTAINS_MAP)
public class ContextProvider extends Provider {
    final SessionManager session;

    public ContextProvider(String contextName, SessionManager session) {
        super(contextName);
        this.session = session;
    }

    @Override
    public Object getValue(FilterState state) {
        final Boolean flag = state.getFlags().get(name);
        if (flag != null) {
            return flag;
        }
        return state.getEntries().isEmpty() ? null : state.getEntries();
    }

    @Override
    String jsonKey() {
        return "context";
    }
}
