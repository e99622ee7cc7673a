// Stand-in for the Salesforce Marketing Cloud registration manager: committed contact attributes are kept in memory; nothing is sent.
package com.salesforce.marketingcloud.registration;

import java.util.HashMap;
import java.util.Map;

public class RegistrationManager {
    private final Map<String, String> attributes = new HashMap<>();

    public Editor edit() {
        return new Editor();
    }

    public Map<String, String> getAttributes() {
        return new HashMap<>(attributes);
    }

    public class Editor {
        private final Map<String, String> changes = new HashMap<>();

        public Editor setAttribute(String key, String value) {
            changes.put(key, value);
            return this;
        }

        public boolean commit() {
            attributes.putAll(changes);
            return true;
        }
    }
}
