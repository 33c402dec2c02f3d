/*
 * Finishes with RESULT_OK when a page reports it is done, on login success, or on link success.
 * Link success delays the close by 100 ms, while the result is set at once. The getters create
 * each fragment once, but the login fragment gets the action and intent extras again on every
 * call. With the reset action the register page is the first page, so going back to it pops the
 * stack.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import app.account.RegisterLinkFragment;
import account.RegisterFragment;
import app.account.ResetPasswordFragment;

import model.UserInfo;

/**
 * The first page comes from "sf.extra.action". Register and link both open the login fragment, and
 * reset opens getRegisterFragment (the first page of the reset flow). Any other action adds no
 * page.
 */
public class SofishAccountActivity extends BaseActivity implements RegisterLinkFragment.LoginListener, RegisterFragment.RegisterListener, ResetPasswordFragment.ResetPasswordListener {

    private RegisterLinkFragment loginFragment;
    private RegisterFragment registerFragment;
    private ResetPasswordFragment resetFragment;
    /**
     * Read in onCreate. It also decides how onRegister navigates and is handed to the login
     * fragment.
     */
    private String action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        action = getIntent().getStringExtra("sf.extra.action");
        // Only on a fresh start; after recreation the fragment manager brings the earlier page
        // back.
        if (savedInstanceState == null) {
            if (TextUtils.equals(action, "sf.action.register")) {
                showFragment(getLoginFragment());
            } else if (TextUtils.equals(action, "sf.action.link")) {
                showFragment(getLoginFragment());
            } else if (TextUtils.equals(action, "sf.action.reset")) {
                showFragment(getRegisterFragment());
            }
        }
    }

    public ResetPasswordFragment getResetFragment() {
        if (resetFragment == null) {
            resetFragment = (ResetPasswordFragment) createFragment(ResetPasswordFragment.class);
        }
        return resetFragment;
    }

    public RegisterFragment getRegisterFragment() {
        if (registerFragment == null) {
            registerFragment = (RegisterFragment) createFragment(RegisterFragment.class);
        }
        return registerFragment;
    }

    public RegisterLinkFragment getLoginFragment() {
        if (loginFragment == null) {
            loginFragment = (RegisterLinkFragment) createFragment(RegisterLinkFragment.class);
        }
        // Reapplied on every call, so the fragment always gets this activity's action and extras.
        loginFragment.setAction(action);
        loginFragment.setExtras(getIntent().getExtras());
        return loginFragment;
    }

    @Override
    public void onFinished() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onResetPassword() {
        // Pushed over the current page.
        showFragment(getResetFragment());
    }

    @Override
    public void onRegister() {
        // With the reset action, the back stack is popped instead of showing
        // getRegisterFragment.
        if (TextUtils.equals(action, "sf.action.reset")) {
            fragmentManager.popBackStack();
        } else {
            showFragment(getRegisterFragment());
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        // Restored fragments also pass through here, so each page keeps this activity as its
        // listener.
        if (fragment instanceof RegisterLinkFragment) {
            ((RegisterLinkFragment) fragment).setListener(SofishAccountActivity.this);
        } else if (fragment instanceof RegisterFragment) {
            ((RegisterFragment) fragment).setListener(SofishAccountActivity.this);
        } else if (fragment instanceof ResetPasswordFragment) {
            ((ResetPasswordFragment) fragment).setListener(SofishAccountActivity.this);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLinkSuccess(UserInfo user) {
        setResult(RESULT_OK);
        // finish is posted to the window's decor view with a 100 ms delay; the result is already
        // set.
        getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 100);
    }

    @Override
    public void onLoginSuccess(UserInfo user) {
        // Unlike link success, this finishes at once.
        setResult(RESULT_OK);
        finish();
    }

}
