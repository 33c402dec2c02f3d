/*
 * Fills the shared layout as the login entry page: guest login as the primary button, email login
 * as the secondary, switch account as the link, plus back and close. Guest login builds a type-1
 * LoginInfo whose uid is DeviceInfo's visitor uid and passes it to LoginManager.handleLoginResult.
 * A success goes to the host's onLoginSuccess. The other buttons only tell the host which page to
 * show next.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import login.ui.LoginManager;
import model.LoginInfo;
import model.UserInfo;
import util.DeviceInfo;

/**
 * The login page: play as guest (login type 1 with this device's visitor uid), log in with email,
 * or switch to a saved account.
 */
public class LoginFragment extends BaseFragment {
    private Listener listener;

    public interface Listener extends ContactHost {
        void onEmailLogin();

        void onSwitchAccount();

        void onBack();

        void onLoginSuccess(UserInfo user);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_login_title);
        root.findViewById(R.id.sf_message).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.sf_primary)).setText(R.string.sf_guest_login);
        ((TextView) root.findViewById(R.id.sf_secondary)).setText(R.string.sf_email_login);
        TextView switchView = root.findViewById(R.id.sf_link);
        switchView.setText(R.string.sf_switch_account);
        showFormLink(switchView);

        root.findViewById(R.id.sf_primary).setOnClickListener(v -> loginAsGuest());
        root.findViewById(R.id.sf_secondary).setOnClickListener(v -> {
            if (listener != null) {
                listener.onEmailLogin();
            }
        });
        switchView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwitchAccount();
            }
        });
        // Back stays visible here and is left to the host to interpret.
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
    }

    /**
     * Errors are reported by LoginManager; only success is handed on.
     */
    private void loginAsGuest() {
        LoginInfo info = new LoginInfo();
        info.setType(1);
        // A guest login carries only a type and a uid: no email and no auth token, unlike the
        // email page, which sets both.
        info.setUid(DeviceInfo.getVisitorUid());
        LoginManager.handleLoginResult(activity, info, false, true, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                if (listener != null) {
                    listener.onLoginSuccess(user);
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so that a guest login completing after destroy is dropped instead of calling a
        // host that is gone.
        listener = null;
    }
}
