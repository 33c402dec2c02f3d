/*
 * Runs either email registration or a password reset in one AccountFormFragment, chosen from the
 * intent action. For registration, submit sends the form to AccountApi.register, and
 * RegisterCallback with its main-thread tasks handles the result. For a reset, submit sends it to
 * AccountApi.resetPassword, whose inline callback either shows a success toast, tells SdkPages and
 * finishes, or shows the mapped error text. With any other action the form sends nothing.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import analytics.EventTracker;

import app.account.AccountFormFragment;

import app.api.AccountApi;

import app.logger.Logger;

import app.sdk.ResultCallback;

import report.SdkPages;

import util.ErrorMessages;
import util.ToastUtils;

import res.StringRes;

import thread.ThreadUtils;

public class EmailAccountActivity extends BaseActivity implements AccountFormFragment.AccountFormListener {

    private AccountFormFragment accountFragment;
    /**
     * Read once in onCreate. It decides both the form mode and which request submit sends.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("sf.extra.action");
        if (savedInstanceState == null) {
            showFragment(getAccountFragment());
        }
    }

    /**
     * The mode is reapplied from the current action on every call. With neither known action, no
     * type is set here.
     */
    public AccountFormFragment getAccountFragment() {
        if (accountFragment == null) {
            accountFragment = (AccountFormFragment) createFragment(AccountFormFragment.class);
        }
        if (TextUtils.equals(action, "sf.action.register")) {
            accountFragment.setAccountType("register");
        } else if (TextUtils.equals(action, "sf.action.reset")) {
            accountFragment.setAccountType("reset_password");
        }
        return accountFragment;
    }

    @Override
    public void submit(String account, String password, String verifyCode) {
        if (TextUtils.equals(action, "sf.action.register")) {
            registerAccount(account, password, verifyCode);
        } else if (TextUtils.equals(action, "sf.action.reset")) {
            resetPassword(account, password, verifyCode);
        }

    }

    private void registerAccount(final String account, final String password, final String smsCode) {
        showLoading();
        // Tracked before the request is sent, so failed attempts are counted too.
        EventTracker.getInstance().trackRegister(2);
        // The callback keeps the account and password so a successful registration can store them.
        AccountApi.register(account, password, smsCode, new RegisterCallback(this, account, password));
    }

    private void resetPassword(final String account, final String password, final String smsCode) {
        showLoading();
        AccountApi.resetPassword(account, password, smsCode, new ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // The success toast is shown before the activity finishes.
                        ToastUtils.showToast(activity, getString(StringRes.reset_password_success));
                        finishWithSuccess();
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                // Logged on the callback's own thread, before the UI work is posted.
                Logger.warn("SFSDK", "Reset password failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        String msg = ErrorMessages.getMessage(code, message);
                        ToastUtils.showToast(activity, msg);
                    }
                });

            }
        });
    }

    private void finishWithSuccess() {
        // SdkPages is told about the reset before this activity finishes.
        SdkPages.onPasswordReset(this);
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        // Restored fragments also pass through here, so the form keeps its listener after
        // recreation.
        if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose() {
        finish();
    }
}
