package app.sdk;

import model.EventData;

/**
 * Firebase 推送监听
 */
public interface FirebaseMessagingListener {

    /**
     * 收到新的推送 token
     */
    void onNewToken(String token);

    /**
     * 收到推送消息
     */
    void onMessageReceived(EventData data);
}
