/*
 * Fetches a questionnaire by uid and qid and submits a user's answers to it. submitAnswers first
 * turns each answer into a JSON object keyed by the question's pid, then sends the whole array as
 * one "optionlist" string, together with the start and end times and the role fields. Role fields
 * come from gameSubmitData, with defaults when it is null or a value is empty. The submit response
 * is not parsed, and success carries null.
 */
package app.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.GameSubmitData;
import model.Questionnaire;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class QuestionnaireApi {
    public static void getQuestionnaire(String uid, String qid, final ResultCallback<Questionnaire> callback) {
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/server/questionnaire/getQuestionnaire");
        req.addParam("uid", uid);
        req.addParam("qid", qid);
        req.build().fetch(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                JSONObject data = json.optJSONObject("data");
                // A missing "data" object is reported as failure code -2 with a null message.
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }
                callback.onSuccess(new Questionnaire(data));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    public static void submitAnswers(String uid,
                                     String questionnaireId,
                                     String qname,
                                     List<Questionnaire.QuestionAnswer> answers,
                                     GameSubmitData gameSubmitData,
                                     long startTime,
                                     long endTime,
                                     final ResultCallback<String> callback) {
        JSONArray answerData = new JSONArray();
        for (Questionnaire.QuestionAnswer answer : answers) {
            // Each answer is serialized in its own try block, so a JSONException drops only that
            // answer and the rest are still sent.
            try {
                JSONObject obj = new JSONObject();
                // putOpt skips null values, so a null pid leaves the object without a "pid" key.
                obj.putOpt("pid", answer.getPid());
                // Choice answers send "qoption" and add "memo" only for an isElse option; other
                // answers send just "memo".
                if (answer.isChoice()) {
                    Set<Questionnaire.AnswerOption> selectedOptions = answer.getSelectedOptions();
                    if (selectedOptions != null && !selectedOptions.isEmpty()) {
                        List<String> optionIds = new ArrayList<>();
                        for (Questionnaire.AnswerOption option : selectedOptions) {
                            optionIds.add(option.getId());
                            // When a selected option is flagged isElse, its id goes into "iselse"
                            // and the answer's memo is attached; if several such options are
                            // selected, the last one iterated wins, because putOpt replaces
                            // earlier values.
                            if (option.isElse()) {
                                obj.putOpt("iselse", option.getId());
                                obj.putOpt("memo", answer.getMemo());
                            }
                        }
                        // Selected ids are joined with commas in the set's iteration order, e.g.
                        // ids "3" and "7" give "3,7"; that order depends on the Set
                        // implementation.
                        obj.putOpt("qoption", TextUtils.join(",", optionIds));
                    } else {
                        // A choice answer with no selection still sends "qoption", as an empty
                        // string.
                        obj.putOpt("qoption", "");
                    }
                } else {
                    obj.putOpt("memo", answer.getMemo());
                }
                answerData.put(obj);
            } catch (JSONException ex) { ex.printStackTrace(); }
        }

        ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/server/questionnaire/answer");
        req.addParam("uid", uid)
                .addParam("qid", questionnaireId)
                .addParam("qname", qname)
                .addParam("optionlist", answerData.toString())
                .addParam("startTime", String.valueOf(startTime))
                .addParam("endTime", String.valueOf(endTime))
                .addParam("roleID", gameSubmitData != null && !TextUtils.isEmpty(gameSubmitData.getRoleId()) ? gameSubmitData.getRoleId() : "")
                .addParam("roleName", gameSubmitData != null && !TextUtils.isEmpty(gameSubmitData.getRoleName()) ? gameSubmitData.getRoleName() : "")
                .addParam("roleLevel", gameSubmitData != null && !TextUtils.isEmpty(gameSubmitData.getRoleLevel()) ? gameSubmitData.getRoleLevel() : "0")
                .addParam("serverID", gameSubmitData != null && !TextUtils.isEmpty(gameSubmitData.getServerId()) ? gameSubmitData.getServerId() : "")
                .addParam("serverName", gameSubmitData != null && !TextUtils.isEmpty(gameSubmitData.getServerName()) ? gameSubmitData.getServerName() : "");
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
