/*
 * Immutable, read once from one list entry. The server keys (giftID, giftName, giftContent) differ
 * from the field names, and a missing key reads as "".
 */
package model;

import org.json.JSONObject;

/**
 * One gift the user can receive (/gift/getListByUid). A non-object list entry gives an empty item.
 */
public class GiftItem {
    private final String giftId;
    private final String name;
    private final String content;
    private final int state;

    public GiftItem(JSONObject json) {
        JSONObject j = json == null ? new JSONObject() : json;
        giftId = j.optString("giftID");
        name = j.optString("giftName");
        content = j.optString("giftContent");
        // A missing state reads 0, so an item counts as not received unless the server sends 1.
        state = j.optInt("state");
    }

    /** The id /gift/receiveGift takes. */
    public String getGiftId() {
        return giftId;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    /** 1 once received. */
    public boolean isReceived() {
        return state == 1;
    }
}
