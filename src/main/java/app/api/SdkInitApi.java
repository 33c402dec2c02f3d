/*
 * Declares a static init entry that takes an application Context and an app id.
 */
package app.api;

import android.content.Context;

public class SdkInitApi {
    public static void init(Context application, String appId) {

    }
}
