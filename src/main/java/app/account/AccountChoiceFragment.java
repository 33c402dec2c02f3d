/*
 * Builds the login-or-link choice page from the shared layout. It shows a mode-dependent title, a
 * primary button for the SDK's own accounts (login mode only) and one generated button per login
 * type listed in the app config. Each generated button calls choose, which logs in or links
 * through LoginManager. On success it closes the whole screen in login mode or reports
 * onAccountSelected in link mode. Call setLinkMode before the views are built, because initViews
 * reads it for the title and the primary button.
 */
package app.account;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.R;
import app.avatar.AvatarResolver;
import app.config2.AppConfig;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import core.SdkCore;
import login.ui.LoginManager;
import model.UserInfo;

/**
 * The login choice page: one button per platform login named by the app config. In login mode a
 * platform logs in (then the screen closes) and "other accounts" goes on to the SDK's own accounts;
 * in link mode a platform is linked to the current user.
 */
public class AccountChoiceFragment extends BaseFragment {
    private Listener listener;
    /**
     * Read by initViews for the title and the primary button, and read again by choose at click
     * time.
     */
    private boolean linkMode;

    public interface Listener extends ContactHost {
        /**
         * Login mode: the SDK's own accounts were chosen. Link mode: the link is done.
         */
        void onAccountSelected();

        void onBack();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLinkMode(boolean linkMode) {
        this.linkMode = linkMode;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.sf_title)).setText(linkMode ? R.string.sf_link_choice_title : R.string.sf_choice_title);
        root.findViewById(R.id.sf_message).setVisibility(View.GONE);
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
        root.findViewById(R.id.sf_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        Button account = root.findViewById(R.id.sf_primary);
        account.setText(R.string.sf_choice_account);
        // Hidden in link mode because only platform accounts are offered for linking there.
        account.setVisibility(linkMode ? View.GONE : View.VISIBLE);
        account.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAccountSelected();
            }
        });

        LinearLayout items = root.findViewById(R.id.sf_items);
        AppConfig config = SdkCore.getInstance().getAppConfig();
        // With no config, or no types listed, the list stays empty, leaving back, close and (in
        // login mode) the primary button.
        List types = config == null ? null : config.getSocialLoginTypes();
        if (types == null) {
            return;
        }
        for (Object value : types) {
            // Entries may be numbers or text; each is turned into a string, trimmed and parsed, so
            // " 3" becomes 3. A non-numeric entry throws NumberFormatException and the page does
            // not finish building.
            final int type = Integer.parseInt(String.valueOf(value).trim());
            Button button = new Button(activity);
            button.setText(getString(R.string.sf_continue_with, AvatarResolver.getTypeName(type)));
            // type is a per-iteration final, so each button passes its own login type.
            button.setOnClickListener(v -> choose(type));
            items.addView(button);
        }
    }

    /**
     * Failures are reported by LoginManager (toast and SDK listener); the page stays.
     */
    private void choose(int type) {
        ResultCallback<UserInfo> callback = new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                if (listener != null) {
                    // A link leaves the user in the account screens, while a login means the user
                    // is in, so the whole screen closes.
                    if (linkMode) {
                        listener.onAccountSelected();
                    } else {
                        listener.onClose();
                    }
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        };
        if (linkMode) {
            LoginManager.linkAccount(activity, type, true, callback);
        } else {
            LoginManager.login(activity, type, true, callback);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a login or link finishing after the page is destroyed does not call the
        // host.
        listener = null;
    }
}
