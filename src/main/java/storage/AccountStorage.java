package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.sf.sdk.app.SfSdkManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import core.SdkCore;
import model.LoginEvent;
import model.LoginRecord;
import model.UserInfo;

/**
 * The accounts kept on the device (SharedPreferences "sf_account"): the last logged-in user and
 * its login time, every user logged in here (for switching), the remembered account, and the
 * queue of login records waiting for upload.
 */
public class AccountStorage {
    private static final String PREFS = "sf_account";
    private static final String KEY_LAST_USER = "last_user";
    private static final String KEY_LOGIN_TIME = "login_time";
    private static final String KEY_USERS = "users";
    private static final String KEY_REMEMBERED = "remembered";
    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_LOGGED_IN = "logged_in";
    private static final String KEY_RECORDS = "login_records";

    private static SharedPreferences prefs() {
        return SfSdkManager.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static UserInfo parseUser(String json) {
        try {
            return json == null ? null : new UserInfo(new JSONObject(json));
        } catch (JSONException e) {
            return null;
        }
    }

    public static UserInfo getLastUser() {
        return parseUser(prefs().getString(KEY_LAST_USER, null));
    }

    /**
     * Keeps the user as the last one, with now (server time) as its login time: the token's
     * lifetime counts from here.
     */
    public static synchronized void saveCurrentUser(UserInfo user) {
        try {
            prefs().edit().putString(KEY_LAST_USER, user.toJson().toString())
                    .putLong(KEY_LOGIN_TIME, SdkCore.getInstance().getTimeProvider().getServerTime())
                    .apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static long getLoginTime() {
        return prefs().getLong(KEY_LOGIN_TIME, 0L);
    }

    public static void clearLastUser() {
        prefs().edit().remove(KEY_LAST_USER).remove(KEY_LOGIN_TIME).apply();
    }

    /**
     * Ends the session on logout. Saved accounts and pending login records stay.
     */
    public static void clearAll() {
        prefs().edit().remove(KEY_LAST_USER).remove(KEY_LOGIN_TIME).remove(KEY_LOGGED_IN).apply();
    }

    /**
     * Adds or replaces the user in the saved accounts, keyed by uid.
     */
    public static synchronized void saveUserToCache(UserInfo user) {
        try {
            JSONObject users = new JSONObject(prefs().getString(KEY_USERS, "{}"));
            users.put(user.getUid(), user.toJson());
            prefs().edit().putString(KEY_USERS, users.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The saved accounts by uid; empty when there are none.
     */
    public static Map<String, UserInfo> getSavedAccounts() {
        Map<String, UserInfo> accounts = new LinkedHashMap<>();
        try {
            JSONObject users = new JSONObject(prefs().getString(KEY_USERS, "{}"));
            Iterator<String> keys = users.keys();
            while (keys.hasNext()) {
                String uid = keys.next();
                accounts.put(uid, new UserInfo(users.getJSONObject(uid)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return accounts;
    }

    /**
     * Forgets the user: out of the saved accounts, and no longer the last user.
     */
    public static synchronized void removeUser(String uid) {
        try {
            JSONObject users = new JSONObject(prefs().getString(KEY_USERS, "{}"));
            users.remove(uid);
            prefs().edit().putString(KEY_USERS, users.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UserInfo last = getLastUser();
        if (last != null && last.getUid().equals(uid)) {
            clearLastUser();
        }
    }

    /**
     * Remembers the account of a registration or link. The password is not stored.
     */
    public static void save(LoginEvent event) {
        prefs().edit().putString(KEY_ACCOUNT, event.getAccount()).putBoolean(KEY_REMEMBERED, true).apply();
    }

    /**
     * The account last saved with save(LoginEvent), or null.
     */
    public static String getRememberedAccount() {
        return prefs().getString(KEY_ACCOUNT, null);
    }

    public static boolean isRemembered() {
        return prefs().getBoolean(KEY_REMEMBERED, false);
    }

    public static void setLoggedIn(boolean loggedIn) {
        prefs().edit().putBoolean(KEY_LOGGED_IN, loggedIn).apply();
    }

    /**
     * Queues a login record of the uid, starting now, for the login log.
     */
    public static synchronized void setLastLoginUid(String uid) {
        List<LoginRecord> records = getPendingLoginRecords();
        records.add(new LoginRecord(uid, System.currentTimeMillis()));
        writeRecords(records);
    }

    public static synchronized List<LoginRecord> getPendingLoginRecords() {
        List<LoginRecord> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs().getString(KEY_RECORDS, "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(new LoginRecord(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    /**
     * The queued records now belong to the upload; a failed upload puts its records back with
     * saveLoginRecords.
     */
    public static synchronized void beginUpload() {
        prefs().edit().remove(KEY_RECORDS).apply();
    }

    public static synchronized void saveLoginRecords(List<LoginRecord> records) {
        List<LoginRecord> all = getPendingLoginRecords();
        all.addAll(records);
        writeRecords(all);
    }

    private static void writeRecords(List<LoginRecord> records) {
        JSONArray array = new JSONArray();
        try {
            for (LoginRecord record : records) {
                array.put(record.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        prefs().edit().putString(KEY_RECORDS, array.toString()).apply();
    }
}
