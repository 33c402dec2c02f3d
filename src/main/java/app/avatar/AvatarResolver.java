/*
 * Maps the integer account type to a display name and to the avatar drawable shown for it. Both
 * methods are plain lookups with no state, and any number outside the listed cases falls to a
 * default.
 */
package app.avatar;

import app.R;

/**
 * Name and avatar picture of each account type: 1 guest, 2 email, 3 Google, 7 SDK account,
 * 8 Google Play Games.
 */
public class AvatarResolver {

    public static String getTypeName(int type) {
        switch (type) {
            case 1:
                return "Guest";
            case 2:
                return "Email";
            case 3:
                return "Google";
            case 7:
                return "Account";
            case 8:
                return "Google Play Games";
            default:
                // Unknown types still get a readable name; for example, 5 gives "Type 5".
                return "Type " + type;
        }
    }

    /**
     * The drawable for an avatar type; guests and unknown types get the default avatar.
     */
    public static int resolve(int avatarType) {
        switch (avatarType) {
            case 2:
                return R.drawable.avatar_email;
            case 3:
                return R.drawable.avatar_google;
            case 8:
                return R.drawable.avatar_games;
            default:
                return R.drawable.default_avatar;
        }
    }
}
