/*
 * Looks up the account name linked to an email and lets the user copy it. The screen has two
 * states held in accountFound. The search state shows the email group, and the found state shows
 * the account group with the name. The action button either validates the email and calls
 * AccountApi.findAccount, or, once an account is found, copies the name and calls
 * listener.onFinished. onResume reapplies the state, so it survives view recreation.
 */
package app.account;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import report.SdkPages;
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
import login.ui.CommonUtils;
import login.ui.FormFragmentHelper;

public class ResetPasswordFragment extends BaseFragment implements View.OnClickListener {
    private EditText emailInput;
    private TextView accountView;
    private Button actionButton;

    private ResetPasswordListener listener;
    /**
     * Kept across view recreation and reapplied by setFoundState in onResume. It is reset only by
     * the X1 back click.
     */
    private boolean accountFound;
    /**
     * Assigned on the callback's thread before the main-thread hop, and then shown by
     * setFoundState.
     */
    private String accountName;

    private void findAccount() {
        showLoading();
        String email = emailInput.getText().toString().trim();

        AccountApi.findAccount(email, new ResultCallback() {
            // Called from onSuccess with the result cast to String.
            public void onAccountFound(String account) {
                Logger.info("SFSDK", "Find account success. account:" + account);
                accountName = account;
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // A screen left meanwhile has no view to show the account in.
                        if (getView() != null) {
                            setFoundState(true);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.warn("SFSDK", "Reset password failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        ToastUtils.showToast(activity, ErrorMessages.getMessage(code, message));
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onAccountFound((String) result);
            }
        });
    }

    /**
     * Swaps the V and W groups and the button label. In the found state it also writes the account
     * name into the account view.
     */
    private void setFoundState(boolean isFound) {
        this.accountFound = isFound;
        View root = requireView();
        if (accountFound) {
            root.findViewById(R.id.V).setVisibility(View.GONE);
            root.findViewById(R.id.W).setVisibility(View.VISIBLE);
            accountView.setText(accountName);
            actionButton.setText(getString(R.string.J0));

        } else {
            root.findViewById(R.id.V).setVisibility(View.VISIBLE);
            root.findViewById(R.id.W).setVisibility(View.GONE);
            actionButton.setText(getString(R.string.h));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.j;
    }

    @Override
    protected void initViews(View root) {
        emailInput = root.findViewById(R.id.k0);

        accountView = root.findViewById(R.id.i0);
        actionButton = root.findViewById(R.id.i);
        actionButton.setOnClickListener(this);

        // X1 is shown and used as back, and Z1 is hidden, though both are wired.
        root.findViewById(R.id.X1).setVisibility(View.VISIBLE);
        root.findViewById(R.id.Z1).setVisibility(View.GONE);

        root.findViewById(R.id.X1).setOnClickListener(this);
        root.findViewById(R.id.Z1).setOnClickListener(this);
        root.findViewById(R.id.z).setOnClickListener(this);
    }

    public void setListener(ResetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ClickGuard.isRepeatedClick(id)) {
            return;
        }

        if (id == R.id.X1) {
            // Clears the found state so that coming back to this screen shows the search form
            // again.
            accountFound = false;
            if (listener != null) {
                listener.onRegister();
            }

        } else if (id == R.id.Z1) {
            if (listener != null) {
                listener.onClose();
            }

        } else if (id == R.id.z) {
            SdkPages.openCustomerService(activity);

        } else if (id == R.id.i) {
            if (accountFound) {
                // The toast only appears when the copy reports success. onFinished is called
                // either way.
                if (CommonUtils.copyToClipboard(getContext(), accountName)) {
                    ToastUtils.showToast(requireContext(), getString(R.string.J));
                }
                if (listener != null) {
                    listener.onFinished();
                }
            } else {
                // Each helper returns true when its check fails, which ends the click. The order
                // is email empty, then email format.
                if (FormFragmentHelper.checkNotEmpty(activity, emailInput, getString(R.string.P0))) {
                    return;
                }
                if (FormFragmentHelper.validateEmail(activity, emailInput, getString(R.string.Q0))) {
                    return;
                }
                findAccount();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        listener = null;
    }

    /**
     * Restores the state saved in accountFound each time the screen resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        setFoundState(accountFound);
    }

    /**
     * onRegister and onFinished both hand navigation to the host.
     */
    public interface ResetPasswordListener extends ContactHost {

        /**
         * Back to the page before (the register/reset page).
         */
        void onRegister();

        void onFinished();
    }
}
