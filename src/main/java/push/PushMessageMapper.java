/*
 * Stateless mapper from a Firebase RemoteMessage to EventData; it reads only the data payload,
 * never the notification part.
 */
package push;

import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

import model.EventData;

/**
 * Turns a push message into the SDK's EventData: title and body from the data keys "title" and
 * "body" (the app's name when there is no title), and the whole data map.
 */
public class PushMessageMapper {

    public static EventData toEventData(Context context, RemoteMessage message) {
        // The payload is copied into a new map. A null payload becomes an empty map, which gives
        // the app-label title and a null body.
        Map<String, String> data = message.getData() == null
                ? new HashMap<String, String>() : new HashMap<>(message.getData());
        String title = data.get("title");
        if (title == null) {
            title = String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        }
        return new EventData(title, data.get("body"), data);
    }
}
