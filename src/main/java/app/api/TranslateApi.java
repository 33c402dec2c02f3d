/*
 * Asks the server to check a translation of the given text into the target language code and
 * returns the raw "data" object of the response.
 */
package app.api;

import org.json.JSONObject;

import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class TranslateApi {
    public static void checkTranslation(String content, String languageCode, final ResultCallback<JSONObject> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/translate/check");
        req.addParam("startText", content);
        req.addParam("targetLanguageCode", languageCode);
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // A missing "data" object is reported as failure code -2 with a null message;
                // otherwise "data" is passed on unparsed.
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
