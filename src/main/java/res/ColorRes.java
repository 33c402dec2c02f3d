/*
 * Aliases two R.color ids under names the res package exposes.
 */
package res;

import app.R;

/** Colour resource ids. */
public final class ColorRes {
    public static final int primary = R.color.primary;
    public static final int linkColor = R.color.linkColor;
}
