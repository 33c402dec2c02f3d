/*
 * Gives the two account page layouts short names by copying their R.layout ids.
 */
package app.res;

import app.R;

/** Layout resource ids. */
public final class LayoutRes {
    public static final int loginFragment = R.layout.login_fragment;
    public static final int accountSettingsFragment = R.layout.account_settings_fragment;
}
