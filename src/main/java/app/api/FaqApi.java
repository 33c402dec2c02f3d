/*
 * Loads the public FAQ tree and converts it into FaqEntry objects. The top-level "data" array is
 * walked in order, and parseFaq recurses into each entry's "sub" array, so nested entries become
 * children lists of any depth.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.FaqEntry;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class FaqApi {
    public static void loadFaqList(final ResultCallback<List<FaqEntry>> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/ticket/v1/getPublicFaqConfig.api", 3);

        req.build().fetch(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                List<FaqEntry> faqList = new ArrayList<>();
                JSONArray faqListData = json.optJSONArray("data");
                // An absent or empty "data" array still counts as success and yields an empty
                // list.
                if (faqListData != null && faqListData.length() > 0) {
                    for (int i = 0; i < faqListData.length(); i++) {
                        JSONObject faqData = faqListData.getJSONObject(i);
                        faqList.add(parseFaq(faqData));
                    }
                }

                callback.onSuccess(faqList);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    /**
     * Recursion depth equals the nesting depth of "sub"; an entry with no or an empty "sub" never
     * gets setChildren called, so it keeps FaqEntry's default children.
     */
    private static FaqEntry parseFaq(JSONObject faqData) throws JSONException {
        FaqEntry faq = new FaqEntry();
        // optString turns a missing name or desc into an empty string rather than null.
        faq.setName(faqData.optString("name"));
        faq.setDesc(faqData.optString("desc"));
        JSONArray children = faqData.optJSONArray("sub");
        if (children != null && children.length() > 0) {
            List<FaqEntry> list = new ArrayList<>();
            for (int i = 0; i < children.length(); i++) {
                JSONObject childData = children.getJSONObject(i);
                list.add(parseFaq(childData));
            }
            faq.setChildren(list);
        }

        return faq;
    }
}
