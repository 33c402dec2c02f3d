/*
 * Shows one form for two flows that action chooses between: registering an own account, or linking
 * an own account to the current user. initViews binds the views and any credentials passed to
 * setExtras. onResume calls updateViewState, which swaps containers and sets isRegisterMode.
 * onClick validates the input and then calls register or linkAccount. Replies come back through
 * RegisterCallback or LinkCallback, whose tasks run on the main thread: they close the loading UI,
 * tell GameSdk, then tell listener. If linking fails with 1030, the user may confirm a fallback
 * that calls register with the current user's name, which turns the registration into a link.
 */
package app.account;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import analytics.EventTracker;
import app.api.AccountApi;
import app.sdk.ResultCallback;
import app.avatar.AvatarResolver;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import app.logger.Logger;
import model.LinkedAccount;
import model.LoginEvent;
import model.UserInfo;
import res.ColorRes;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import storage.AccountStorage;
import dialog.ConfirmDialog;
import dialog.LoadingDialog;
import app.ui.ClickGuard;
import thread.ThreadUtils;
import util.ToastUtils;
import login.ui.CommonUtils;
import login.ui.FormFragmentHelper;
import login.ui.ProgressDialogs;
import sdk.core.GameSdk;

/**
 * 账号注册/绑定页面
 */
public class RegisterLinkFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set through setExtras before the view is built. When it is null, the account and password
     * fields start empty.
     */
    private Bundle arguments;

    /**
     * Filled only when an existing type 7 link is shown: the logged-in name and the linked account
     * name.
     */
    private TextView linkAccountText;
    private TextView linkedAccountText;

    private EditText accountInput;
    private EditText passwordInput;
    private ImageView passwordToggle;
    private CheckBox agreeCheckBox;
    private TextView agreementText;
    private Button submitButton;

    /**
     * Starts false, so the password starts masked. Each toggle tap flips it.
     */
    private boolean isPasswordVisible;
    /**
     * Set only by updateViewState. It decides whether the agreement row shows and whether submit
     * requires the box to be checked.
     */
    private boolean isRegisterMode;

    /**
     * Compared against "sf.action.register" and "sf.action.link". Set through setAction, then read
     * on resume and on submit.
     */
    private String action;
    /**
     * Stays null unless updateViewState finds a type 7 link. Only the contact button reads it.
     */
    private String linkedAccountName; // 游戏绑定的

    /**
     * Package-visible so the nested callback tasks can reach it. It is cleared in onDestroy.
     */
    LoginListener listener;

    /**
     * onClose is inherited from ContactHost and is used by both back buttons.
     */
    public interface LoginListener extends ContactHost {
        void onLoginSuccess(UserInfo user); // 注册成功

        void onLinkSuccess(UserInfo user); // 绑定成功
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.loginFragment;
    }

    @Override
    protected void initViews(View contentView) {
        // The page starts with the register back button. updateViewState swaps in the link one
        // only when an existing link is shown.
        contentView.findViewById(IdRes.registerBack).setVisibility(View.VISIBLE);
        contentView.findViewById(IdRes.linkBack).setVisibility(View.GONE);

        accountInput = contentView.findViewById(IdRes.accountInput);
        passwordInput = contentView.findViewById(IdRes.passwordInput);
        passwordToggle = contentView.findViewById(IdRes.passwordToggle);
        agreeCheckBox = contentView.findViewById(IdRes.agreeCheckBox);
        agreementText = contentView.findViewById(IdRes.agreementText);
        submitButton = contentView.findViewById(IdRes.submitButton);
        linkAccountText = contentView.findViewById(IdRes.linkAccountText);
        linkedAccountText = contentView.findViewById(IdRes.linkedAccountText);

        // UI上结构处理
        if (null != arguments) {
            // The keys must match those used by whoever builds the Bundle passed to setExtras. A
            // missing key sets the field empty.
            accountInput.setText(arguments.getCharSequence("sf.extra.account"));
            passwordInput.setText(arguments.getCharSequence("sf.extra.password"));
        }
        // The box starts checked when AccountStorage reports the remembered state, so a returning
        // user need not tick it again.
        agreeCheckBox.setChecked(AccountStorage.isRemembered());

        // All clickable views share onClick, which branches on the view id.
        submitButton.setOnClickListener(this);
        passwordToggle.setOnClickListener(this);
        contentView.findViewById(IdRes.registerBack).setOnClickListener(this);
        contentView.findViewById(IdRes.linkBack).setOnClickListener(this);
        contentView.findViewById(IdRes.contactButton).setOnClickListener(this);
    }

    /**
     * Has to be called before initViews runs, or the values never reach the fields.
     */
    public void setExtras(Bundle args) {
        arguments = args;
    }

    public void setListener(LoginListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A tap that ClickGuard.isRepeatedClick flags for this id is dropped before any branch runs.
        if (ClickGuard.isRepeatedClick(id)) {
            return;
        }

        // Both back buttons close the page the same way. Only one of them is visible at a time.
        if (id == IdRes.registerBack) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == IdRes.linkBack) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == IdRes.passwordToggle) {
            // 切换显示/隐藏密码
            isPasswordVisible = !isPasswordVisible;
            togglePasswordVisibility();
        } else if (id == IdRes.submitButton) {
            // 验证输入
            if (FormFragmentHelper.checkNotEmpty(activity, accountInput, getString(StringRes.accountEmpty))) {
                return;
            }
            if (FormFragmentHelper.validateAccount(activity, accountInput, getString(StringRes.accountInvalid))) {
                return;
            }
            if (FormFragmentHelper.checkNotEmpty(activity, passwordInput, getString(StringRes.passwordEmpty))) {
                return;
            }
            if (FormFragmentHelper.validatePassword(activity, passwordInput, getString(StringRes.passwordInvalid))) {
                return;
            }

            // Only these two actions do anything after validation. A null or any other action
            // leaves submit with no effect.
            if (TextUtils.equals(action, "sf.action.register")) {
                // 检查是否同意协议(仅在注册模式下且协议文本可见时)
                if (isRegisterMode && !agreeCheckBox.isChecked()) {
                    String terms = getString(StringRes.termsOfService);
                    String policy = getString(StringRes.privacyPolicy);
                    // Built the same way as in setupAgreement, so the toast names the same terms
                    // and policy text shown on screen.
                    String hint = String.format(getString(StringRes.agreementPhrase), terms, policy);
                    // The agreement phrase sits inside the agree-first message, so that format
                    // string takes one argument.
                    String message = String.format(getString(StringRes.agreeFirstMessage), hint);
                    ToastUtils.showToast(activity, message);
                    return;
                }
                // A null type means plain registration: event 7 is tracked and success logs the
                // user in instead of linking.
                register(null);
            } else if (TextUtils.equals(action, "sf.action.link")) {
                // Linking skips the agreement check, because isRegisterMode is false in link mode.
                linkAccount();
            }
        } else if (id == IdRes.contactButton) {
            // linkedAccountName is only filled when an existing link is shown, so otherwise this
            // tap does nothing.
            if (!TextUtils.isEmpty(linkedAccountName) && CommonUtils.isAccountReachable(requireContext(), linkedAccountName)) {
                ToastUtils.showToast(requireContext(), getString(StringRes.contactHint));
            }
        }
    }

    @Override
    public void onDestroy() {
        // super runs first, then listener is dropped.
        super.onDestroy();
        // Every callback checks listener for null, so results that arrive after destroy do not
        // reach the host.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a changed action takes effect and isRegisterMode is set before
        // any submit.
        updateViewState();
    }

    public void setAction(String action) {
        this.action = action;
    }

    /**
     * An empty type registers and logs in. A non-empty type, the current user's name from the
     * link-conflict dialog, treats success as a link.
     */
    final void register(String type) {
        // Paired with hideLoading in both RegisterSuccessTask and RegisterFailTask.
        showLoading();
        // Both fields are trimmed, so surrounding spaces are never sent, nor saved later by
        // RegisterSuccessTask.
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        if (TextUtils.isEmpty(type)) {
            // Event 7 is tracked only for plain registration, not on the register-as-link path.
            EventTracker.getInstance().trackRegister(7);
        }
        // The callback keeps the trimmed values and the type, because the fields may change before
        // the reply arrives.
        AccountApi.registerAccount(account, password, type, new RegisterCallback(this, type, account, password));
    }

    private void linkAccount() {
        // Needs a current user, because its name is sent as the account to bind to.
        UserInfo userInfo = GameSdk.getInstance().getCurrentUser();
        // Tracked before the request, with the same 7 that is used for the link afterwards.
        EventTracker.getInstance().trackLinkStart(7, userInfo);
        String account = accountInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();

        // The dialog goes to the callback so the success and failure tasks can dismiss it.
        LoadingDialog dialog = ProgressDialogs.showLoadingDialog(activity, true);
        // The same 7 is read by updateViewState and passed to GameSdk by the success and failure
        // tasks.
        int type = 7;
        // userInfo goes into the callback so the 1030 fallback can register with this user's name.
        AccountApi.bindAccount(userInfo.getUserName(), account, password, new LinkCallback(this, dialog, type, userInfo));
    }

    private void setupAgreement() {
        // Outside register mode the row is hidden and no spans are built.
        if (isRegisterMode) {
            ((ViewGroup) agreementText.getParent()).setVisibility(View.VISIBLE);
        } else {
            ((ViewGroup) agreementText.getParent()).setVisibility(View.GONE);
            return;
        }

        final int color = ToastUtils.getColor(requireContext(), ColorRes.linkColor);

        String terms = getString(StringRes.termsOfService);
        String policy = getString(StringRes.privacyPolicy);
        // hint joins the terms and policy text. agreementTemplate then wraps it into the full
        // sentence, so both names appear in agreement.
        String hint = String.format(getString(StringRes.agreementPhrase), terms, policy);
        String agreement = String.format(getString(StringRes.agreementTemplate), hint);

        // ====处理服务协议点击====
        int start = agreement.indexOf(terms);
        SpannableString spannableString = new SpannableString(agreement);
        ClickableSpan termClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.openUrl(getActivity(), "https://www.vendor.example/terms-of-service.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Set before super, because ClickableSpan paints its text with ds.linkColor.
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        };
        // With SPAN_INCLUSIVE_EXCLUSIVE, text inserted at the start would join the span and text
        // inserted at the end would not. The text is set once and never edited.
        spannableString.setSpan(termClick, start, start + terms.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // ====处理隐私条款点击====
        start = agreement.indexOf(policy);
        // Works like termClick but covers the policy range and opens the policy page.
        ClickableSpan spanClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CommonUtils.openUrl(getActivity(), "https://www.vendor.example/privacy-policy.html");
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.linkColor = color;
                super.updateDrawState(ds);
            }
        };
        spannableString.setSpan(spanClick, start, start + policy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        agreementText.setText(spannableString);
        // A transparent highlight avoids a colored box over the link when it is tapped.
        agreementText.setHighlightColor(0);
        // ClickableSpan only receives taps through LinkMovementMethod.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void togglePasswordVisibility() {
        // An open eye means the text is shown plainly. A closed eye puts the password mask back.
        if (isPasswordVisible) {
            passwordToggle.setImageResource(DrawableRes.eyeOpen);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordToggle.setImageResource(DrawableRes.eyeClosed);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Swapping the transformation method can move the cursor, so it is put back at the end
        // while the user is typing.
        if (passwordInput.isFocused()) {
            passwordInput.setSelection(passwordInput.length());
        }
    }

    // 根据action/link-mode，动态显示/隐藏UI元素
    private void updateViewState() {
        // Only valid once the view exists, which holds by onResume.
        View contentView = requireView();
        // An action that is neither value leaves every view and isRegisterMode as they were.
        if (TextUtils.equals(action, "sf.action.register")) {
            isRegisterMode = true;
            // The same button both registers and links; only its label changes.
            submitButton.setText(getString(StringRes.registerButtonText));

            contentView.findViewById(IdRes.registerContainer).setVisibility(View.VISIBLE);
            contentView.findViewById(IdRes.linkContainer).setVisibility(View.GONE);
        } else if (TextUtils.equals(action, "sf.action.link")) {
            isRegisterMode = false;
            submitButton.setText(getString(StringRes.linkButtonText));

            // Linked accounts are keyed by type. A null entry means type 7 is not linked yet, so
            // the form stays open for linking.
            LinkedAccount linkedAccount = GameSdk.getInstance().getLinkedAccounts().get(7);
            // 已有绑定账号时展示绑定结果
            if (linkedAccount != null) {
                // The back buttons are swapped, so linkBack closes the page while the link result
                // is on screen.
                contentView.findViewById(IdRes.registerBack).setVisibility(View.GONE);
                contentView.findViewById(IdRes.linkBack).setVisibility(View.VISIBLE);

                contentView.findViewById(IdRes.registerContainer).setVisibility(View.GONE);
                contentView.findViewById(IdRes.linkContainer).setVisibility(View.VISIBLE);
                UserInfo currentUser = GameSdk.getInstance().getCurrentUser();
                // Reads the current user without a null check, so this branch assumes someone is
                // logged in.
                linkAccountText.setText(String.format(getString(StringRes.loggedInAs), currentUser.getUserName()));
                linkedAccountText.setText(String.format(getString(StringRes.linkedAccountFormat), linkedAccount.getName()));
                // Kept so the contact button can check this name later.
                linkedAccountName = linkedAccount.getName();
            } else {
                // No existing link, so the same form used for registration is shown for entering
                // the account to link.
                contentView.findViewById(IdRes.registerContainer).setVisibility(View.VISIBLE);
                contentView.findViewById(IdRes.linkContainer).setVisibility(View.GONE);
            }
        }
        // Runs after isRegisterMode is updated. An unknown action keeps the previous mode.
        setupAgreement();
    }

    /**
     * Network results come back here and are posted to the main thread before any dialog or view
     * is touched.
     */
    static class LinkCallback implements ResultCallback {
        /**
         * Both the success and failure tasks dismiss it, so it never stays open after a reply.
         */
        final LoadingDialog dialog;
        final int type;
        /**
         * The user who started the link. Its name is sent again if the 1030 fallback registers.
         */
        final UserInfo user;
        /**
         * Kept so the tasks can read listener, activity and strings when they run.
         */
        final RegisterLinkFragment outer;

        LinkCallback(RegisterLinkFragment outer, LoadingDialog dialog, int type, UserInfo userInfo) {
            this.outer = outer;
            this.dialog = dialog;
            this.type = type;
            this.user = userInfo;
        }

        @Override
        public void onSuccess(Object result) {
            // The parsed reply from bindAccount, passed unchanged to GameSdk and to the host.
            UserInfo userInfo = (UserInfo) result;
            ThreadUtils.runOnMainThread(new LinkSuccessTask(this, userInfo));
        }

        static class LinkSuccessTask implements Runnable {
            final UserInfo user;
            final LinkCallback callback;

            LinkSuccessTask(LinkCallback callback, UserInfo user) {
                this.user = user;
                this.callback = callback;
            }

            @Override
            public void run() {
                // Dismissed first, before GameSdk or the host can open new UI.
                ProgressDialogs.dismissLoadingDialog(callback.dialog);
                // The SDK records the link before the host is told.
                GameSdk.getInstance().onLinkSuccess(7, user);
                if (callback.outer.listener != null) {
                    callback.outer.listener.onLinkSuccess(user);
                }
            }
        }

        @Override
        public void onFailed(final int code, final String message) {
            // Logged with the type name for 7 before the switch to the main thread.
            Logger.warn("SFSDK", AvatarResolver.getTypeName(type) + " link failed. code:" + code + "; message:" + message);
            ThreadUtils.runOnMainThread(new LinkFailTask(this, code, message));
        }

        static class LinkFailTask implements Runnable {
            final LinkCallback callback;
            final int code;
            final String message;

            LinkFailTask(LinkCallback callback, int code, String message) {
                this.callback = callback;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                ProgressDialogs.dismissLoadingDialog(callback.dialog);
                // Only 1029, and 1030 when cancelled, hand the failure to the SDK. Any other code
                // only shows the server message.
                if (code == 1029) {
                    // The toast uses a local string, not the server message, and then GameSdk is
                    // told.
                    ToastUtils.showToast(callback.outer.activity, callback.outer.getString(StringRes.linkBoundError));
                    GameSdk.getInstance().handleLinkFailure(7, code, message);
                } else if (code == 1030) {
                    // On 1030 the user chooses. Confirm retries through register, and cancel
                    // reports the failure.
                    ConfirmDialog dialog = new ConfirmDialog(callback.outer.activity, callback.outer.getString(StringRes.linkConfirmMessage));
                    dialog.setListener(new LinkErrorListener(this));
                    dialog.show();
                } else {
                    // Any other code shows the server message as it came.
                    ToastUtils.showToast(callback.outer.getContext(), message);
                }
            }

            static class LinkErrorListener implements ConfirmDialog.DialogListener {

                /**
                 * Kept so both buttons can reach the callback's fragment, the user, and the
                 * failure code and message.
                 */
                final LinkFailTask task;

                LinkErrorListener(LinkFailTask task) {
                    this.task = task;
                }

                @Override
                public void onConfirm() {
                    // The user's name as type makes register take the link path on success and
                    // skip event 7. The current input fields are sent again.
                    task.callback.outer.register(task.callback.user.getUserName());
                }

                @Override
                public void onCancel() {
                    // Cancel ends the flow with the original code and message, the same hand-off
                    // as for 1029.
                    GameSdk.getInstance().handleLinkFailure(7, task.code, task.message);
                }
            }
        }
    }

    /**
     * Keeps the trimmed credentials so a successful registration can save them as a LoginEvent.
     */
    static class RegisterCallback implements ResultCallback {
        /**
         * Null or empty for plain registration. After a 1030 link failure it holds the user name
         * passed by the fallback.
         */
        final String mode;
        final String account;
        final String password;
        final RegisterLinkFragment outer;

        RegisterCallback(RegisterLinkFragment outer, String type, String account, String password) {
            this.outer = outer;
            this.mode = type;
            this.account = account;
            this.password = password;
        }

        @Override
        public void onSuccess(Object result) {
            // The parsed reply from registerAccount, either a new user or the user it was linked
            // to.
            UserInfo userInfo = (UserInfo) result;
            ThreadUtils.runOnMainThread(new RegisterSuccessTask(this, userInfo));
        }

        @Override
        public void onFailed(int code, String message) {
            // Only the message moves on to the task; the code is logged here and then dropped.
            Logger.warn("SFSDK", "Account register failed. code:" + code + "; message:" + message);
            ThreadUtils.runOnMainThread(new RegisterFailTask(this, message));
        }


        static class RegisterSuccessTask implements Runnable {
            final RegisterCallback callback;
            final UserInfo user;

            RegisterSuccessTask(RegisterCallback callback, UserInfo user) {
                this.callback = callback;
                this.user = user;
            }

            @Override
            public void run() {
                // Closes the loading started in register before either branch runs.
                callback.outer.hideLoading();

                // Empty mode means register-and-login. Otherwise the new account completes a link
                // for type 7.
                if (TextUtils.isEmpty(callback.mode)) {
                    // 注册登录，交给 SDK 管理账号信息
                    GameSdk.getInstance().loginWithUser(user);
                    // 保存登录信息
                    AccountStorage.setLoggedIn(true);
                    // Saved only after the SDK holds the user and the logged-in flag is set.
                    AccountStorage.save(new LoginEvent(callback.account, callback.password));

                    if (callback.outer.listener != null) {
                        callback.outer.listener.onLoginSuccess(user);
                    }
                } else {
                    // The register-as-link path records success for 7 the same way LinkSuccessTask
                    // does, and saves no login.
                    GameSdk.getInstance().onLinkSuccess(7, user);
                    if (callback.outer.listener != null) {
                        callback.outer.listener.onLinkSuccess(user);
                    }
                }
            }
        }

        static class RegisterFailTask implements Runnable {
            final RegisterCallback callback;
            final String message;

            RegisterFailTask(RegisterCallback callback, String message) {
                this.callback = callback;
                this.message = message;
            }

            @Override
            public void run() {
                // Every registration failure shows only the server message, with no special codes.
                callback.outer.hideLoading();
                ToastUtils.showToast(callback.outer.getContext(), message);
            }
        }
    }
}
