/*
 * Checks that SFFirebaseMessagingService passes new tokens and data messages to the listener set
 * on SdkFacade, and stores the token in its Firebase data. The listener from recorder turns each
 * callback into one string in a list, so a single equality check covers the order and the content
 * of everything heard.
 */
package com.sf.sdk.internal.firebase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sdk.FirebaseMessagingListener;
import app.sdk.SdkFacade;
import model.EventData;

/** Firebase tokens and push messages, from the messaging service to the game's listener. */
@RunWith(RobolectricTestRunner.class)
public class SFFirebaseMessagingServiceTest {

    /** A game listener that writes down what it hears. */
    private static FirebaseMessagingListener recorder(final List<String> heard) {
        return new FirebaseMessagingListener() {
            @Override
            public void onNewToken(String token) {
                heard.add("token " + token);
            }

            @Override
            public void onMessageReceived(EventData data) {
                // Each message is reduced to title, body and the gift data value, joined by bars.
                heard.add(data.getTitle() + "|" + data.getBody() + "|" + data.getData().get("gift"));
            }
        };
    }

    @Test
    public void tokenAndPushReachTheGame() {
        List<String> heard = new ArrayList<>();
        SdkFacade.getInstance().setFirebaseMessagingListener(recorder(heard));
        SFFirebaseMessagingService service = Robolectric.setupService(SFFirebaseMessagingService.class);

        service.onNewToken("tok-1");
        // Idling the main looper lets the token reach both the stored Firebase id and the
        // listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tok-1", SdkFacade.getInstance().getFirebaseData().getFirebaseId());

        // The message carries only data fields; the title heard below is supplied by the service.
        service.onMessageReceived(new RemoteMessage.Builder("game").setMessageId("m1")
                .addData("body", "Your gift").addData("gift", "7").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("token tok-1", "Game|Your gift|7"), heard);

        // A listener set later hears the known token at once.
        List<String> later = new ArrayList<>();
        // No idle follows, so the known token is delivered within setFirebaseMessagingListener
        // itself.
        SdkFacade.getInstance().setFirebaseMessagingListener(recorder(later));
        assertEquals(List.of("token tok-1"), later);
    }
}
