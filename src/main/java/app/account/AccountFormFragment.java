/*
 * Drives one email form screen for four account flows picked by accountType: "reset_password",
 * "delete_account", "register" and "link_email". The host calls setAccountType and setListener.
 * Each onResume then runs applyAccountType, which sets the actionCode sent with code requests, the
 * inputs that are required and the texts shown. The send-code click validates the inputs and calls
 * AccountApi.sendEmailCode. Its callback posts to the main thread to hide loading, start the
 * 60-second resend countdown and show a toast. The submit click validates again and passes the
 * trimmed email, password and code to the listener.
 */
package app.account;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import report.SdkPages;
import analytics.EventTracker;
import app.R;
import app.api.AccountApi;
import app.sdk.ResultCallback;
import app.logger.Logger;
import app.ui.BaseFragment;
import app.ui.ClickGuard;
import app.ui.ContactHost;
import util.ErrorMessages;
import util.ToastUtils;
import thread.ThreadUtils;
import login.ui.FormFragmentHelper;

public class AccountFormFragment extends BaseFragment implements View.OnClickListener {
    private EditText emailInput;
    private EditText passwordInput;
    private EditText verifyCodeInput;
    private TextView sendCodeView;
    private CheckBox confirmCheckBox;
    private TextView titleView;
    private TextView messageView;
    private Button submitButton;
    private TextView actionLinkView;

    /**
     * Cleared in onDestroy, so every use in onClick checks it for null first.
     */
    private AccountFormListener listener;
    /**
     * Package-private so CodeSentRunnable can read it for tracking. It must be set before
     * onResume, because applyAccountType switches on it and a switch on a null String throws
     * NullPointerException.
     */
    String accountType;
    // Sent along with the verification code request
    private String actionCode;
    /**
     * True by default. Only the delete_account branch clears it, which drops the password check
     * from both click paths.
     */
    private boolean passwordRequired = true;
    /**
     * Only the delete_account branch sets it. When set, sending a code or submitting needs the
     * checkbox to be ticked.
     */
    private boolean confirmRequired = false;

    /**
     * Shows loading first. Only the callback's main-thread runnables hide it again, on either
     * outcome.
     */
    private void sendVerificationCode() {
        showLoading();
        String email = emailInput.getText().toString();
        AccountApi.sendEmailCode(email, actionCode, new EmailCodeCallback(this, email));
    }

    /**
     * A static nested class that holds the fragment and the email explicitly. Both outcomes log on
     * the calling thread, then post a runnable to the main thread because Android views may only
     * be touched there.
     */
    private static class EmailCodeCallback implements ResultCallback {
        final AccountFormFragment fragment;
        final String email;

        EmailCodeCallback(AccountFormFragment fragment, String email) {
            this.fragment = fragment;
            this.email = email;
        }

        @Override
        public void onFailed(int code, String message) {
            Logger.info("SFSDK", "Email verification code sent failed. code:" + code + "; message:" + message);
            ThreadUtils.runOnMainThread(new CodeFailedRunnable(this, code, message));
        }

        @Override
        public void onSuccess(Object result) {
            Logger.info("SFSDK", "Email verification code sent successfully");
            ThreadUtils.runOnMainThread(new CodeSentRunnable(this));
        }

        /**
         * Runs on the main thread after a successful send.
         */
        static class CodeSentRunnable implements Runnable {
            final EmailCodeCallback callback;

            CodeSentRunnable(EmailCodeCallback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                callback.fragment.hideLoading();
                // A screen left meanwhile has no view to count down on.
                if (callback.fragment.getView() != null) {
                    callback.fragment.startCountdown();
                    ToastUtils.showToast(callback.fragment.activity, callback.fragment.getString(R.string.M));
                }
                // Tracking runs even when the view is gone, using the email captured when the
                // request was made.
                EventTracker.getInstance().trackCodeSent(callback.email, callback.fragment.accountType);
            }
        }

        /**
         * Runs on the main thread after a failed send. The toast text comes from ErrorMessages,
         * which is given both the numeric code and the server message.
         */
        static class CodeFailedRunnable implements Runnable {
            final EmailCodeCallback callback;
            final int code;
            final String message;

            CodeFailedRunnable(EmailCodeCallback callback, int code, String message) {
                this.callback = callback;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                callback.fragment.hideLoading();
                ToastUtils.showToast(callback.fragment.activity, ErrorMessages.getMessage(code, message));
            }
        }
    }

    /**
     * Used by the timer's onFinish and by onDestroyView. It re-enables the send view, restores its
     * label and stops any countdown still running.
     */
    private void resetSendButton() {
        sendCodeView.setEnabled(true);
        sendCodeView.setText(getString(R.string.l));
        resendTimer.cancel();
    }

    /**
     * The send view stays disabled until the timer finishes or the view is destroyed.
     */
    final void startCountdown() {
        sendCodeView.setEnabled(false);
        resendTimer.start();
    }

    /**
     * Runs 60000 ms in total with a tick every 1000 ms. Each tick shows whole seconds left by
     * integer division, so 59500 ms remaining reads as 59.
     */
    private final CountDownTimer resendTimer = new CountDownTimer(60000, 1000) {
        @Override
        public void onFinish() {
            resetSendButton();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String str = getString(R.string.w2);
            sendCodeView.setText(String.format(str, millisUntilFinished / 1000));
        }
    };

    /**
     * Returns early when the fragment has no context. The actionCode values are "1" for reset, "0"
     * for delete, and "2" for both register and link.
     */
    private void applyAccountType() {
        final Context context = getContext();
        if (context == null) {
            return;
        }

        switch (accountType) {
            case "reset_password":
                actionCode = "1";
                titleView.setText(getString(R.string.T1));
                passwordInput.setHint(getString(R.string.T0));
                submitButton.setText(getString(R.string.m));
                actionLinkView.setText(getString(R.string.R1));
                break;

            // The delete flow hides the password input and the action link. It shows the title and
            // the message row, and needs the confirmation checkbox instead of a password.
            case "delete_account":
                actionCode = "0";
                passwordRequired = false;
                confirmRequired = true;
                titleView.setVisibility(View.VISIBLE);
                ((ViewGroup) messageView.getParent()).setVisibility(View.VISIBLE);

                passwordInput.setVisibility(View.GONE);
                actionLinkView.setVisibility(View.GONE);
                titleView.setText(getString(R.string.H));
                submitButton.setText(getString(R.string.m));
                // The link text is put into the message, and the span starts where that text is
                // first found. The span runs to the end of the message, so any text after the
                // inserted part is clickable as well.
                String message = String.format(getString(R.string.c), getString(R.string.A));
                int start = message.indexOf(getString(R.string.A));
                SpannableString spannable = new SpannableString(message);
                spannable.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View v) {
                        // The tap is only passed on when the listener is a DeleteAccountListener.
                        // It carries the checkbox's current state.
                        if ("delete_account".equals(accountType) && listener instanceof DeleteAccountListener) {
                            ((DeleteAccountListener) listener).onDeleteConfirmed(confirmCheckBox.isChecked());
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // The link colour is set before super, which applies linkColor to the
                        // paint.
                        ds.linkColor = ToastUtils.getColor(context, R.color.c);
                        super.updateDrawState(ds);
                    }
                }, start, spannable.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                messageView.setText(spannable);
                // A highlight colour of 0 is transparent, so tapping the link shows no background
                // flash.
                messageView.setHighlightColor(0);
                // Without LinkMovementMethod, taps on the TextView would not reach the span's
                // onClick.
                messageView.setMovementMethod(LinkMovementMethod.getInstance());
                break;

            case "register":
                actionCode = "2";
                titleView.setText(getString(R.string.N));
                submitButton.setText(getString(R.string.g));
                actionLinkView.setText(getString(R.string.g1));
                break;

            case "link_email":
                actionCode = "2";
                titleView.setText(getString(R.string.K));
                submitButton.setText(getString(R.string.m));
                actionLinkView.setText(getString(R.string.y2));
                // Linking an email sets the link's text but hides it.
                actionLinkView.setVisibility(View.GONE);
                break;

            // Any other type keeps the layout's defaults, and actionCode stays null.
            default:
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.i;
    }

    /**
     * The send view, submit button, action link and close view all route to onClick. They are told
     * apart by view id.
     */
    @Override
    protected void initViews(View root) {
        emailInput = root.findViewById(R.id.P);
        passwordInput = root.findViewById(R.id.R);
        verifyCodeInput = root.findViewById(R.id.N);
        sendCodeView = root.findViewById(R.id.T);
        sendCodeView.setOnClickListener(this);

        confirmCheckBox = root.findViewById(R.id.M);
        titleView = root.findViewById(R.id.O);
        messageView = root.findViewById(R.id.S);
        submitButton = root.findViewById(R.id.L);
        submitButton.setOnClickListener(this);

        actionLinkView = root.findViewById(R.id.Q);
        actionLinkView.setClickable(true);
        showFormLink(actionLinkView);
        actionLinkView.setOnClickListener(this);

        root.findViewById(R.id.Z1).setOnClickListener(this);
    }

    public void setAccountType(String actionType) {
        this.accountType = actionType;
    }

    public void setListener(AccountFormListener listener) {
        this.listener = listener;
    }

    /**
     * ClickGuard drops a repeated click on the same id before any other check.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ClickGuard.isRepeatedClick(id)) {
            return;
        }

        if (id == R.id.Z1) {
            if (listener != null) {
                listener.onClose();
            }

        } else if (id == R.id.T) {
            // Each helper returns true when a check fails. The click then stops at the first
            // failure: email empty, then email format, then password if required.
            if (FormFragmentHelper.checkNotEmpty(activity, emailInput, getString(R.string.L))) {
                return;
            }
            if (FormFragmentHelper.validateEmail(activity, emailInput, getString(R.string.Q0))) {
                return;
            }
            if (passwordRequired && FormFragmentHelper.checkNotEmpty(activity, passwordInput, getString(R.string.B1))) {
                return;
            }
            // With confirmation required, an unticked box stops the request. The toast is only
            // shown in the delete flow.
            if (confirmRequired && !confirmCheckBox.isChecked()) {
                if ("delete_account".equals(accountType)) {
                    ToastUtils.showToast(getContext(), getString(R.string.B));
                }
                return;
            }
            sendVerificationCode();

        } else if (id == R.id.L) {
            // Submit checks the email, the password when required and the code for emptiness only,
            // then the checkbox. All values are trimmed before being handed to the listener.
            if (FormFragmentHelper.checkNotEmpty(activity, emailInput, getString(R.string.L))) {
                return;
            }
            if (passwordRequired && FormFragmentHelper.checkNotEmpty(activity, passwordInput, getString(R.string.B1))) {
                return;
            }
            if (FormFragmentHelper.checkNotEmpty(activity, verifyCodeInput, getString(R.string.I))) {
                return;
            }
            if (confirmRequired && !confirmCheckBox.isChecked()) {
                if ("delete_account".equals(accountType)) {
                    ToastUtils.showToast(activity, getString(R.string.B));
                }
                return;
            }
            if (listener != null) {
                String email = emailInput.getText().toString().trim();
                String password = passwordInput.getText().toString().trim();
                String code = verifyCodeInput.getText().toString().trim();
                listener.submit(email, password, code);
            }

        } else if (id == R.id.Q) {
            // The action link is tracked only for the register and reset types. It then closes the
            // screen in every flow.
            if ("register".equals(accountType)) {
                SdkPages.trackRegisterClick(activity);
            } else if ("reset_password".equals(accountType)) {
                SdkPages.trackResetPasswordClick(activity);
            }
            if (listener != null) {
                listener.onClose();
            }
        }
    }

    /**
     * Dropping the listener after destroy turns any later click into a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * Stops the countdown while sendCodeView is still set, so no tick writes to a view that has
     * been torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        resetSendButton();
    }

    /**
     * Runs again on each resume, so texts and flags are reapplied whenever the screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        applyAccountType();
    }

    /**
     * Gets the trimmed email, password and code from the submit button. Closing is routed through
     * onClose from ContactHost.
     */
    public interface AccountFormListener extends ContactHost {

        void submit(String email, String password, String verifyCode);
    }

    /**
     * Used by the delete flow. onDeleteConfirmed receives the checkbox state when the message link
     * is tapped.
     */
    public interface DeleteAccountListener extends AccountFormListener {

        void onDeleteConfirmed(boolean confirmed);

        /**
         * Shows the host's delete-account tips.
         */
        void showTips();
    }
}
