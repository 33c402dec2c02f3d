// Stand-in for Firebase Messaging's com.google.firebase.messaging.RemoteMessage (not served here).
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/** A push message: its id and data payload. */
public final class RemoteMessage {
    private final String messageId;
    private final Map<String, String> data;

    private RemoteMessage(String messageId, Map<String, String> data) {
        this.messageId = messageId;
        this.data = data;
    }

    public String getMessageId() {
        return messageId;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {
        private final Map<String, String> data = new HashMap<>();
        private String messageId;

        public Builder(String to) {
        }

        public Builder setMessageId(String messageId) {
            this.messageId = messageId;
            return this;
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(messageId, new HashMap<>(data));
        }
    }
}
