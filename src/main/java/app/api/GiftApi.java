/*
 * Wraps the two gift calls: listing the gifts for a user id and claiming one gift by its id. Each
 * builds a ServerRequest with uid (and giftID), sends it, and maps the response's "data" field
 * into the callback's result type.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.GiftItem;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class GiftApi {
    public static void getGiftList(String uid, final ResultCallback<List<GiftItem>> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/gift/getListByUid");
        req.addParam("uid", uid);
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONArray dataArray = json.optJSONArray("data");
                List<GiftItem> giftList = new ArrayList<>();
                // A missing or empty "data" array still reports success, with an empty list.
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Elements are read with optJSONObject, so an element that is not an
                        // object reaches the GiftItem constructor as null.
                        JSONObject dataObj = dataArray.optJSONObject(i);
                        giftList.add(new GiftItem(dataObj));
                    }
                }
                callback.onSuccess(giftList);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void receiveGift(String uid, String giftID, final ResultCallback<String> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/gift/receiveGift");
        req.addParam("uid", uid);
        req.addParam("giftID", giftID);
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The result is the "data" field as a string; optString gives "" when it is
                // absent, so success here never carries null.
                callback.onSuccess(json.optString("data"));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
