/*
 * Fetches the window news notices with no request parameters and turns each element of the
 * response's "data" array into a NewsItem, keeping array order.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import model.NewsItem;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

/**
 * 获取窗口消息通告
 */
public class NewsApi {
    public static void getWindowNews(final ResultCallback<List<NewsItem>> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/gift/sofishwindowNews");
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONArray dataArray = json.optJSONArray("data");
                List<NewsItem> newsList = new ArrayList<>();
                // An absent or empty array gives success with an empty list, not a failure.
                if (dataArray != null && dataArray.length() > 0) {
                    for (int i = 0; i < dataArray.length(); i++) {
                        // optJSONObject returns null for an element that is not an object, and
                        // that null is handed to NewsItem as is.
                        JSONObject dataObj = dataArray.optJSONObject(i);
                        newsList.add(new NewsItem(dataObj));
                    }
                }
                callback.onSuccess(newsList);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
