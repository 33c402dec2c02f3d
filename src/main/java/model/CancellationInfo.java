/*
 * Both times are read once at construction. A missing or non-numeric field reads as 0, so a
 * cancelTime of 0 means the reply gave none.
 */
package model;

import org.json.JSONObject;

/**
 * Answer of an account deletion request: when it was made and when the account goes (ms).
 */
public class CancellationInfo {
    private final long createTime;
    private final long cancelTime;

    public CancellationInfo(JSONObject json) {
        createTime = json.optLong("createTime");
        cancelTime = json.optLong("cancelTime");
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getCancelTime() {
        return cancelTime;
    }
}
