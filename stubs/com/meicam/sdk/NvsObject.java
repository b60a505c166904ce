// Stand-in for the Meishe streaming SDK (com.meicam.sdk), which no registry serves; not the
// maker's code. Base of the timeline's objects: keeps what is attached to them, unchanged.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsObject {
    private final Map<String, Object> attachments = new HashMap<>();

    public void setAttachment(String key, Object value) {
        attachments.put(key, value);
    }

    public Object getAttachment(String key) {
        return attachments.get(key);
    }
}
