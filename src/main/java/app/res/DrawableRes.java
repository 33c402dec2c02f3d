/*
 * Holds drawable resource ids under short names, each equal to the R.drawable field it copies.
 */
package app.res;

import app.R;

/** Drawable resource ids. */
public final class DrawableRes {
    public static final int defaultAvatar = R.drawable.default_avatar;
    public static final int eyeClosed = R.drawable.eye_closed;
    public static final int eyeOpen = R.drawable.eye_open;
}
