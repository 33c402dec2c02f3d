/*
 * Wraps the SDK server's account endpoints in static calls. Each one builds a ServerRequest, adds
 * parameters and hands the reply to a RequestListener. Two listeners are shared: dataListener
 * parses the "data" object with a Parser, and doneListener reports null on success without reading
 * the reply. A few calls instead read "data" inline as a string, an array or an optional object.
 * withUser adds the uid and token for endpoints that need a signed-in user. Failures from the
 * request layer reach the callback with their code and message unchanged.
 */
package app.api;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config2.AppConfig;
import app.sdk.ResultCallback;
import model.CancellationInfo;
import model.FloatConfig;
import model.GameSubmitData;
import model.LinkedAccount;
import model.LoginInfo;
import model.UserInfo;
import net.RequestListener;
import net.ServerRequests;
import util.DeviceInfo;

/**
 * Account calls of the SDK's server: init log, app config, login, register, e-mail code and
 * password, links, token refresh, deletion and the float-menu config. Callbacks arrive on a
 * worker thread; a missing "data" where one is needed is failure -2 with no message.
 */
public class AccountApi {

    /** Reads "data" with one of the converters below, or fails with -2. */
    private interface Parser<T> {
        /**
         * A JSONException thrown here leaves onResponse without calling the callback, so neither
         * success nor failure is reported from this call.
         */
        T parse(JSONObject data) throws JSONException;
    }

    /**
     * Shared by every call whose data is a user, so they all build UserInfo the same way.
     */
    private static final Parser<UserInfo> USER = new Parser<UserInfo>() {
        @Override
        public UserInfo parse(JSONObject data) throws JSONException {
            return new UserInfo(data);
        }
    };

    private static <T> RequestListener dataListener(final Parser<T> parser, final ResultCallback<T> callback) {
        return new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                // optJSONObject gives null both when "data" is missing and when it is not an
                // object, so both cases become -2.
                JSONObject data = json.optJSONObject("data");
                if (data == null) {
                    // The message is null here, so a caller cannot rely on a server text for -2.
                    callback.onFailed(-2, null);
                    return;
                }
                callback.onSuccess(parser.parse(data));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        };
    }

    /** Success reports null; the reply is not read. */
    private static <T> RequestListener doneListener(final ResultCallback<T> callback) {
        return new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // The callback type does not matter here, because success always carries null.
                callback.onSuccess(null);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        };
    }

    private static ServerRequests.ServerRequest withUser(String path, UserInfo user) {
        // Adds uid then token from the user. Endpoints built without this helper get neither
        // value.
        return new ServerRequests.ServerRequest(path).addParam("uid", user.getUid()).addParam("token", user.getToken());
    }

    public static void sendInitLog(ResultCallback<Object> callback) {
        // The device id is the only parameter, and success carries null.
        new ServerRequests.ServerRequest("/server/sdkclient/init").addParam("deviceID", DeviceInfo.getDeviceId())
                .build().send(doneListener(callback));
    }

    public static void fetchAppConfig(ResultCallback<AppConfig> callback) {
        // The only call here sent with fetch instead of send.
        new ServerRequests.ServerRequest("/server/sdkclient/config").build().fetch(dataListener(new Parser<AppConfig>() {
            @Override
            public AppConfig parse(JSONObject data) throws JSONException {
                return new AppConfig(data);
            }
        }, callback));
    }

    /** Guest (type 1, device uid) or third-party login (the platform's user id and auth token). */
    public static void login(LoginInfo info, ResultCallback<UserInfo> callback) {
        // The type goes as its decimal string; for example, type 1 is sent as "1".
        new ServerRequests.ServerRequest("/user/login")
                .addParam("type", String.valueOf(info.getType()))
                .addParam("uid", info.getUid())
                .addParam("token", info.getAuthToken())
                .addParam("email", info.getEmail())
                .build().send(dataListener(USER, callback));
    }

    /** Logs in again as a remembered account, with its stored token. */
    public static void loginWithToken(UserInfo user, ResultCallback<UserInfo> callback) {
        // Sends only uid and token, and the reply is a full user like a fresh login.
        withUser("/user/loginByToken", user).build().send(dataListener(USER, callback));
    }

    public static void refreshToken(UserInfo user, ResultCallback<UserInfo> callback) {
        withUser("/user/refreshToken", user).build().send(dataListener(USER, callback));
    }

    /** E-mail registration with the code sent by sendEmailCode. */
    public static void register(String email, String password, String code, ResultCallback<UserInfo> callback) {
        new ServerRequests.ServerRequest("/user/email/register")
                .addParam("email", email).addParam("password", password).addParam("code", code)
                .build().send(dataListener(USER, callback));
    }

    /**
     * Registers an own account; with bindName (the current user's name) the new account is linked
     * to that user instead, and that user comes back.
     */
    public static void registerAccount(String account, String password, String bindName, ResultCallback<UserInfo> callback) {
        // bindName is null for plain registration. RegisterLinkFragment passes the current user's
        // name only after the 1030 fallback is confirmed.
        new ServerRequests.ServerRequest("/user/register")
                .addParam("account", account).addParam("password", password).addParam("bindName", bindName)
                .build().send(dataListener(USER, callback));
    }

    /**
     * @param actionCode "0" delete account, "1" reset password, "2" register or link
     */
    public static void sendEmailCode(String email, String actionCode, ResultCallback<Object> callback) {
        // actionCode goes unchanged as the type parameter, and success carries null.
        new ServerRequests.ServerRequest("/user/email/sendCode").addParam("email", email).addParam("type", actionCode)
                .build().send(doneListener(callback));
    }

    public static void resetPassword(String email, String password, String code, ResultCallback<Object> callback) {
        new ServerRequests.ServerRequest("/user/email/resetPassword")
                .addParam("email", email).addParam("password", password).addParam("code", code)
                .build().send(doneListener(callback));
    }

    /** The account name registered with this e-mail address. */
    public static void findAccount(String email, final ResultCallback<String> callback) {
        new ServerRequests.ServerRequest("/user/email/findAccount").addParam("email", email).build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                // optString gives an empty string when "data" is missing, so a missing or empty
                // name fails with -2.
                String account = json.optString("data");
                if (account.isEmpty()) {
                    callback.onFailed(-2, null);
                    return;
                }
                callback.onSuccess(account);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    /** Links an e-mail account (with its code) to the current user. */
    public static void linkAccount(UserInfo user, String email, String password, String code, ResultCallback<UserInfo> callback) {
        // The e-mail, password and code go after withUser's uid and token in the same request.
        withUser("/user/email/link", user).addParam("email", email).addParam("password", password).addParam("code", code)
                .build().send(dataListener(USER, callback));
    }

    /** Links an existing own account to the user named userName; 1030 when it does not exist. */
    public static void bindAccount(String userName, String account, String password, ResultCallback<UserInfo> callback) {
        // Sent without a token; only userName names the user to link to.
        new ServerRequests.ServerRequest("/user/bind")
                .addParam("userName", userName).addParam("account", account).addParam("password", password)
                .build().send(dataListener(USER, callback));
    }

    /** Links a third-party login to the current user. */
    public static void link(LoginInfo info, UserInfo user, ResultCallback<UserInfo> callback) {
        // The third-party user id goes as openId and its token as authToken, unlike login, which
        // sends them as uid and token.
        withUser("/user/link", user)
                .addParam("type", String.valueOf(info.getType()))
                .addParam("openId", info.getUid())
                .addParam("authToken", info.getAuthToken())
                .build().send(dataListener(USER, callback));
    }

    public static void unlink(String uid, LoginInfo info, ResultCallback<Object> callback) {
        // The type and openId say which link to remove. No token is sent, only the uid.
        new ServerRequests.ServerRequest("/user/unlink")
                .addParam("uid", uid)
                .addParam("type", String.valueOf(info.getType()))
                .addParam("openId", info.getUid())
                .build().send(doneListener(callback));
    }

    public static void queryLinkedAccounts(String uid, final ResultCallback<List<LinkedAccount>> callback) {
        new ServerRequests.ServerRequest("/user/linkedAccounts").addParam("uid", uid).build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) throws JSONException {
                // A missing or non-array "data" fails with -2. An empty array gives an empty list.
                JSONArray data = json.optJSONArray("data");
                if (data == null) {
                    callback.onFailed(-2, null);
                    return;
                }
                // Sized to the array length. Each element must be an object, or getJSONObject
                // throws.
                List<LinkedAccount> list = new ArrayList<>(data.length());
                for (int i = 0; i < data.length(); i++) {
                    list.add(new LinkedAccount(data.getJSONObject(i)));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }

    /** Deletes the account at once (codes 1018-1020 are refusals). */
    public static void deleteAccount(UserInfo user, ResultCallback<Object> callback) {
        // Same path as the e-mail overload below; only this call's missing email and code
        // parameters tell them apart.
        withUser("/user/delete", user).build().send(doneListener(callback));
    }

    /** Deletion confirmed by an e-mail code; the reply is the cancellation period. */
    public static void deleteAccount(UserInfo user, String email, String code, ResultCallback<CancellationInfo> callback) {
        // The e-mail code confirms the deletion, and the parsed data describes the cancellation
        // period.
        withUser("/user/delete", user).addParam("email", email).addParam("code", code)
                .build().send(dataListener(new Parser<CancellationInfo>() {
                    @Override
                    public CancellationInfo parse(JSONObject data) {
                        return new CancellationInfo(data);
                    }
                }, callback));
    }

    /** The float menu and questionnaire switches, for the user and (when given) the role; null without data. */
    public static void queryFloatConfig(UserInfo user, GameSubmitData role, final ResultCallback<FloatConfig> callback) {
        ServerRequests.ServerRequest req = withUser("/user/floatConfig", user);
        // The role fields are added only when a role is given, and then all three together.
        if (role != null) {
            req.addParam("roleID", role.getRoleId()).addParam("serverID", role.getServerId()).addParam("roleLevel", role.getRoleLevel());
        }
        req.build().send(new RequestListener() {
            @Override
            public void onResponse(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                // Unlike dataListener, a missing "data" counts as success with null, so callers
                // must handle a null config.
                callback.onSuccess(data == null ? null : new FloatConfig(data));
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                callback.onFailed(code, errorMsg);
            }
        });
    }
}
