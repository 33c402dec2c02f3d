/*
 * Passes Firebase Cloud Messaging callbacks on to the SDK. Each incoming message is mapped, with
 * the application context, to an EventData and handed to GameSdk.onEvent. A newly issued
 * registration token is stored through GameSdk.setFirebaseId. Sent messages are only logged. Each
 * override calls the superclass before doing its own work.
 */
package com.sf.sdk.internal.firebase;

import android.app.Application;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import push.PushMessageMapper;

import model.EventData;

import sdk.core.GameSdk;

import app.logger.Logger;

public class SFFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Logger.info("SFSDK", "The message " + remoteMessage.getMessageId() + " received successfully.");
        Application application = getApplication();
        EventData data = PushMessageMapper.toEventData(application, remoteMessage);
        GameSdk.getInstance().onEvent(data);
    }

    @Override
    public void onMessageSent(String msgId) {
        super.onMessageSent(msgId);
        Logger.info("SFSDK", "The message " + msgId + " sent successfully.");
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Logger.info("SFSDK", "The firebase token is generated.");
        // Firebase calls this whenever it issues a token. The log line only records that this
        // happened and leaves the token value out.
        GameSdk.getInstance().setFirebaseId(token);
    }

}
