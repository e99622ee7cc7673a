// Stand-in for the Salesforce Marketing Cloud registration manager: contact attributes are taken and nothing is sent.
package com.salesforce.marketingcloud.registration;

public class RegistrationManager {
    public Editor edit() {
        return new Editor();
    }

    public class Editor {
        /**
         * Key and value are ignored and nothing is stored; the SDK records the attribute for the
         * contact.
         */
        public Editor setAttribute(String key, String value) {
            return this;
        }

        public boolean commit() {
            return true;
        }
    }
}
