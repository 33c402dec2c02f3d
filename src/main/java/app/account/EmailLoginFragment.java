/*
 * Shows the email login form on the shared layout, prefilled with the remembered account, with
 * links to switch account, use another login, register and reset the password. The login button
 * validates the fields through FormFragmentHelper and then sends LoginManager.handleLoginResult a
 * type-2 LoginInfo. That LoginInfo carries the email as both uid and email and the password as
 * auth token. Only success reaches the host, as onLoginSuccess. Register and forgot bypass the
 * listener and open SdkPages directly.
 */
package app.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.R;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import login.ui.FormFragmentHelper;
import login.ui.LoginManager;
import model.LoginInfo;
import model.UserInfo;
import report.SdkPages;
import storage.AccountStorage;

/**
 * Email and password login (login type 2). The email starts as the last remembered account.
 */
public class EmailLoginFragment extends BaseFragment {
    private Listener listener;
    private EditText emailInput;
    private EditText passwordInput;

    public interface Listener extends ContactHost {
        void onOtherLogin();

        void onSwitchAccount();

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
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_email_login_title);
        root.findViewById(R.id.sf_message).setVisibility(View.GONE);
        root.findViewById(R.id.sf_back).setVisibility(View.GONE);
        emailInput = root.findViewById(R.id.sf_email);
        passwordInput = root.findViewById(R.id.sf_password);
        emailInput.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE);
        // Prefilled so that a returning user only needs to type the password.
        emailInput.setText(AccountStorage.getRememberedAccount());
        ((TextView) root.findViewById(R.id.sf_primary)).setText(R.string.sf_login);
        ((TextView) root.findViewById(R.id.sf_secondary)).setText(R.string.sf_switch_account);
        TextView otherView = root.findViewById(R.id.sf_link);
        otherView.setText(R.string.sf_other_login);
        showFormLink(otherView);

        root.findViewById(R.id.sf_primary).setOnClickListener(v -> login());
        root.findViewById(R.id.sf_secondary).setOnClickListener(v -> {
            if (listener != null) {
                listener.onSwitchAccount();
            }
        });
        otherView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onOtherLogin();
            }
        });
        // Register and reset open the email pages for request 8003: a registration closes this screen too.
        TextView register = root.findViewById(R.id.sf_register);
        TextView forgot = root.findViewById(R.id.sf_forgot);
        register.setVisibility(View.VISIBLE);
        forgot.setVisibility(View.VISIBLE);
        register.setOnClickListener(v -> SdkPages.openRegister(activity));
        forgot.setOnClickListener(v -> SdkPages.openResetPassword(activity));
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /**
     * The password goes to the server as the credential (auth token) of the email account.
     */
    private void login() {
        // Each check is given its message and returns true on failure, so the first failing check
        // stops the login. Because of this order, an empty email is reported as empty before it is
        // checked as an address.
        if (FormFragmentHelper.checkNotEmpty(activity, emailInput, getString(R.string.sf_email_empty))
                || FormFragmentHelper.validateEmail(activity, emailInput, getString(R.string.sf_email_invalid))
                || FormFragmentHelper.checkNotEmpty(activity, passwordInput, getString(R.string.sf_password_empty))) {
            return;
        }
        String email = emailInput.getText().toString().trim();
        LoginInfo info = new LoginInfo();
        info.setType(2);
        info.setUid(email);
        info.setEmail(email);
        // The password is trimmed as well, so leading or trailing spaces are never part of the
        // credential sent.
        info.setAuthToken(passwordInput.getText().toString().trim());
        LoginManager.handleLoginResult(activity, info, false, true, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                if (listener != null) {
                    listener.onLoginSuccess(user);
                }
            }

            // Left empty, so after a failure the form stays open with its fields for another try.
            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so that a login answer arriving later is dropped.
        listener = null;
    }
}
