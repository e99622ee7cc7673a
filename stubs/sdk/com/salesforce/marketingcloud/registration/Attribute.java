// Stand-in for the Salesforce Marketing Cloud attribute: a key/value pair.
package com.salesforce.marketingcloud.registration;

public class Attribute {
    private final String key;
    private final String value;

    public Attribute(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String key() {
        return key;
    }

    public String value() {
        return value;
    }
}
