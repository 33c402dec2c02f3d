/*
 * Reports a game role from a GameSubmitData snapshot, together with the SdkCore channel id. Empty
 * or null string fields are replaced with defaults so every parameter is present: "" for the
 * server, role id, role name and extra data, and "0" for roleLevel and vip. The response body is
 * ignored and success carries null.
 */
package app.api;

import android.text.TextUtils;

import org.json.JSONObject;

import core.SdkCore;
import model.GameSubmitData;
import net.RequestListener;
import app.sdk.ResultCallback;
import net.ServerRequests;

public class RoleApi {
    public static void uploadRole(GameSubmitData gameSubmitData, final ResultCallback<String> callback) {
        // gameSubmitData must not be null, because its getters are called without a check; uid is
        // passed without a default.
        final ServerRequests.ServerRequest req = new ServerRequests.ServerRequest("/user/role/upload")
        .addParam("type", String.valueOf(gameSubmitData.getSubmitType()))
        .addParam("uid", gameSubmitData.getUid())
        .addParam("serverID", TextUtils.isEmpty(gameSubmitData.getServerId()) ? "" : gameSubmitData.getServerId())
        .addParam("serverName", TextUtils.isEmpty(gameSubmitData.getServerName()) ? "" : gameSubmitData.getServerName())

        .addParam("roleID", TextUtils.isEmpty(gameSubmitData.getRoleId()) ? "" : gameSubmitData.getRoleId())
        .addParam("roleName", TextUtils.isEmpty(gameSubmitData.getRoleName()) ? "" : gameSubmitData.getRoleName())
        .addParam("roleLevel", TextUtils.isEmpty(gameSubmitData.getRoleLevel()) ? "0" : gameSubmitData.getRoleLevel())
        .addParam("vip", !TextUtils.isEmpty(gameSubmitData.getVip()) ? gameSubmitData.getVip() : "0")
        .addParam("createTime", String.valueOf(gameSubmitData.getCreateTime()))
        .addParam("lastLevelUpTime", String.valueOf(gameSubmitData.getLastLevelUpTime()))

        .addParam("extraData", !TextUtils.isEmpty(gameSubmitData.getExtraData()) ? gameSubmitData.getExtraData() : "")
        .addParam("channelID", String.valueOf(SdkCore.getInstance().getChannelId()));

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
