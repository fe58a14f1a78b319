/*
 * Plain stand-in for the Intercom SDK's io.intercom.android.sdk.UserAttributes (Intercom is not served by any
 * registry): a user's id, e-mail and custom attributes.
 */
package io.intercom.android.sdk;

import java.util.HashMap;
import java.util.Map;

public class UserAttributes {
    private final Map<String, Object> attributes;

    UserAttributes(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> toMap() {
        return new HashMap<>(attributes);
    }

    @Override
    public String toString() {
        return attributes.toString();
    }

    public static class Builder {
        private final Map<String, Object> attributes = new HashMap<>();

        public Builder withUserId(String userId) {
            attributes.put("user_id", userId);
            return this;
        }

        public Builder withEmail(String email) {
            attributes.put("email", email);
            return this;
        }

        public Builder withCustomAttributes(Map<String, ?> custom) {
            attributes.put("custom_attributes", custom == null ? new HashMap<>() : new HashMap<>(custom));
            return this;
        }

        public UserAttributes build() {
            return new UserAttributes(new HashMap<>(attributes));
        }
    }
}
