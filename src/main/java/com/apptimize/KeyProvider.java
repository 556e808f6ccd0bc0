package com.apptimize;

import java.util.Map;

// A remote list, named by a key whose URL template is in the RemoteSettings; its data is the loaded list
public class KeyProvider extends Provider {
    final String keyName;

    public KeyProvider(String keyName) {
        super(keyName);
        this.keyName = keyName;
    }

    @Override
    public Object getValue(FilterState state) {
        final Map<String, String> templates = state.getSettings().getAttributes();
        final String template = templates == null ? null : templates.get(keyName);
        if (template == null) {
            return null;
        }
        final String url = Criterion.buildUrl(template, state.getMetadata(), state.getVersion());
        return url == null ? null : state.getGroups().get(url);
    }

    @Override
    String jsonKey() {
        return "key";
    }
}
