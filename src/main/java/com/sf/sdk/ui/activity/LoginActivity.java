/*
 * Drives the sign-in screens. On a fresh start, onCreate picks the first page: email login when
 * the email extra is set and email is enabled. Otherwise it shows the account-choice page when
 * both GameSdk and SdkCore allow it. Failing both, it shows the saved-account switcher or the
 * login form, depending on what AccountStorage holds. Listener callbacks move between these pages,
 * popping the back stack when the target page is known to lie beneath the current one. The
 * activity finishes on login success with RESULT_OK, on close or back, or when request 8003
 * returns RESULT_OK.
 */
package com.sf.sdk.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import storage.AccountStorage;

import report.SdkPages;

import java.util.Map;

import app.account.AccountChoiceFragment;
import app.account.AccountSwitchFragment;
import app.account.EmailLoginFragment;
import app.account.LoginFragment;

import core.SdkCore;

import lifecycle.ActivityHolder;
import lifecycle.ActivityListener;

import model.UserInfo;

import sdk.core.GameSdk;

public class LoginActivity extends BaseActivity implements
        AccountChoiceFragment.Listener,
        EmailLoginFragment.Listener,
        LoginFragment.Listener,
        AccountSwitchFragment.AccountSwitchListener {

    private EmailLoginFragment emailLoginFragment;
    private AccountChoiceFragment accountChoiceFragment;
    private LoginFragment loginFragment;
    private AccountSwitchFragment accountSwitchFragment;

    public LoginFragment getLoginFragment() {
        if (loginFragment == null) {
            loginFragment = (LoginFragment) createFragment(LoginFragment.class);
        }
        return loginFragment;
    }

    public AccountSwitchFragment getAccountSwitchFragment() {
        if (accountSwitchFragment == null) {
            // Built with its constructor, unlike the others, which come from createFragment.
            accountSwitchFragment = new AccountSwitchFragment();
        }
        return accountSwitchFragment;
    }

    public EmailLoginFragment getEmailLoginFragment() {
        if (emailLoginFragment == null) {
            emailLoginFragment = (EmailLoginFragment) createFragment(EmailLoginFragment.class);
        }
        return emailLoginFragment;
    }

    public AccountChoiceFragment getAccountChoiceFragment() {
        if (accountChoiceFragment == null) {
            accountChoiceFragment = (AccountChoiceFragment) createFragment(AccountChoiceFragment.class);
            accountChoiceFragment.setLinkMode(false);
        }
        return accountChoiceFragment;
    }

    /**
     * From the "sf.enter.email" extra. When true, back-stack moves treat the email page as the
     * first page.
     */
    private boolean emailOnly;
    /**
     * Set by onAccountSelected. True means the switcher lies beneath the login form, so switching
     * accounts pops back to it instead of pushing a new switcher.
     */
    private boolean hasSavedAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the extra is absent.
        emailOnly = getIntent().getBooleanExtra("sf.enter.email", false);
        if (savedInstanceState == null) {
            if (emailOnly && SdkCore.getInstance().isEmailEnabled()) {
                showFragment(getEmailLoginFragment());
            } else if (GameSdk.getInstance().isChoiceAvailable() && SdkCore.getInstance().isChoiceEnabled()) {
                showFragment(getAccountChoiceFragment());
            } else {
                // With neither email nor choice available, it goes straight to the saved-account
                // check.
                onAccountSelected();
            }
        }

        // Registered on every onCreate, including after recreation, not only on a fresh start.
        ActivityHolder.of(this).getResultCallbacks().addCallback(new ActivityListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                // Only a RESULT_OK from request code 8003 closes this screen; any other result is
                // ignored.
                if (resultCode == RESULT_OK && requestCode == 8003) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onSwitchAccount() {
        if (hasSavedAccounts) {
            fragmentManager.popBackStack();
        } else {
            showFragment(getAccountSwitchFragment());
        }
    }

    @Override
    public void onAddAccount() {
        showFragment(getLoginFragment());
    }

    @Override
    public void onEmailLogin() {
        // In email-only mode the email page is beneath the current one, so popping returns to it.
        if (emailOnly) {
            fragmentManager.popBackStack();
        } else {
            showFragment(getEmailLoginFragment());
        }
    }

    @Override
    public void onAccountSelected() {
        // Saved accounts are re-read on every call; null or an empty map both count as none.
        Map<?, ?> accounts = AccountStorage.getSavedAccounts();
        hasSavedAccounts = accounts != null && !accounts.isEmpty();
        if (hasSavedAccounts) {
            showFragment(getAccountSwitchFragment());
        } else {
            showFragment(getLoginFragment());
        }
    }

    @Override
    public void onBack() {
        // SdkPages is told before this activity finishes.
        SdkPages.onLoginClosed(this);
        finish();
    }

    @Override
    public void onOtherLogin() {
        // In email-only mode the login form has not been shown yet, so it is pushed. Otherwise
        // popping returns to the page the email page was pushed over.
        if (emailOnly) {
            showFragment(getLoginFragment());
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLoginSuccess(UserInfo user) {
        // The result is set before finish so it reaches the caller.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        // Restored fragments also pass through here, so every page keeps this activity as its
        // listener.
        if (fragment instanceof AccountChoiceFragment) {
            ((AccountChoiceFragment) fragment).setListener(LoginActivity.this);
        } else if (fragment instanceof AccountSwitchFragment) {
            ((AccountSwitchFragment) fragment).setListener(this);
        } else if (fragment instanceof EmailLoginFragment) {
            ((EmailLoginFragment) fragment).setListener(this);
        } else if (fragment instanceof LoginFragment) {
            ((LoginFragment) fragment).setListener(LoginActivity.this);
        }
    }
}
