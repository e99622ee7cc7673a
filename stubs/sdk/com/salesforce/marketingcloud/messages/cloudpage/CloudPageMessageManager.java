// Stand-in for the Salesforce Marketing Cloud cloud-page inbox: the messages are a list kept in memory (add to getMessages() to fill it).
package com.salesforce.marketingcloud.messages.cloudpage;

import java.util.ArrayList;
import java.util.List;

public class CloudPageMessageManager {
    private final List<CloudPageMessage> messages = new ArrayList<>();

    public List<CloudPageMessage> getMessages() {
        return messages;
    }

    public List<CloudPageMessage> getCloudPageMessages() {
        return messages;
    }
}
