/*
 * Holds the R.drawable id used as the small icon of local notifications.
 */
package res;

import app.R;

/** Icons for local notifications. */
public final class NotificationIcons {
    public static final int smallIcon = R.drawable.small_icon;
}
