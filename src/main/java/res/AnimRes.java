/*
 * Re-exports the four R.anim transition ids under the enter, exit, popEnter and popExit names that
 * fragment transactions use.
 */
package res;

import app.R;

/** Fragment transition animations: slide in from the right, back from the left. */
public final class AnimRes {
    public static final int enter = R.anim.enter;
    public static final int exit = R.anim.exit;
    public static final int popEnter = R.anim.pop_enter;
    public static final int popExit = R.anim.pop_exit;
}
