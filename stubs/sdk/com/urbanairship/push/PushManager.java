// Stand-in for the Urban Airship push manager: keeps the device tags in memory and sends nothing.
package com.urbanairship.push;

import java.util.HashSet;
import java.util.Set;

public class PushManager {
    private Set<String> tags = new HashSet<>();

    public Set<String> getTags() {
        return new HashSet<>(tags);
    }

    public void setTags(Set<String> tags) {
        this.tags = new HashSet<>(tags);
    }
}
