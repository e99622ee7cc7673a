// Stand-in for the Salesforce Marketing Cloud cloud-page message: id, subject, URL and custom keys.
package com.salesforce.marketingcloud.messages.cloudpage;

import com.salesforce.marketingcloud.registration.Attribute;

import java.util.List;

public class CloudPageMessage {
    private final String id;
    private final String subject;
    private final String url;
    private final List<Attribute> keys;

    public CloudPageMessage(String id, String subject, String url, List<Attribute> keys) {
        this.id = id;
        this.subject = subject;
        this.url = url;
        this.keys = keys;
    }

    public String id() {
        return id;
    }

    public String subject() {
        return subject;
    }

    public String url() {
        return url;
    }

    public List<Attribute> keys() {
        return keys;
    }
}
