/*
 * Shows one contact or account page per launch, picked from the intent action. A null or unknown
 * action falls back to the terms page. Every page reports back through this activity as its
 * listener. Closing finishes; logging out signs the user out through GameSdk and then finishes.
 * Managing security opens the password-reset page through SdkPages.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import app.account.AccountSettingsFragment;
import app.account.CommunityFragment;
import app.account.QuestionnaireFragment;
import app.account.ServiceFragment;
import app.account.TermsFragment;

import report.SdkPages;
import sdk.core.GameSdk;

/**
 * Shows one contact page or the account settings, chosen by the "sf.extra.action" extra.
 */
public class ContactActivity extends BaseActivity implements AccountSettingsFragment.SettingsListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getStringExtra("sf.extra.action");
        // Only on a fresh start; after recreation the fragment manager brings the earlier page
        // back.
        if (savedInstanceState == null) {
            if (TextUtils.equals(action, "sf.action.service")) {
                showFragment(createFragment(ServiceFragment.class));
            } else if (TextUtils.equals(action, "sf.action.community")) {
                showFragment(createFragment(CommunityFragment.class));
            } else if (TextUtils.equals(action, "sf.action.settings")) {
                showFragment(createFragment(AccountSettingsFragment.class));
            } else if (TextUtils.equals(action, "sf.action.question")) {
                showFragment(createFragment(QuestionnaireFragment.class));
            } else {
                // Reached for a null action or any value not matched above.
                showFragment(createFragment(TermsFragment.class));
            }
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        // Restored fragments also pass through here, so each page gets this activity as its
        // listener after recreation too.
        if (fragment instanceof ServiceFragment) {
            ((ServiceFragment) fragment).setListener(this);
        } else if (fragment instanceof CommunityFragment) {
            ((CommunityFragment) fragment).setListener(this);
        } else if (fragment instanceof TermsFragment) {
            ((TermsFragment) fragment).setListener(this);
        } else if (fragment instanceof AccountSettingsFragment) {
            ((AccountSettingsFragment) fragment).setListener(this);
        } else if (fragment instanceof QuestionnaireFragment) {
            ((QuestionnaireFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onLogout() {
        // GameSdk receives this activity before it finishes.
        GameSdk.getInstance().logout(this);
        finish();
    }

    /**
     * Account security is the email password reset page.
     */
    @Override
    public void onManageSecurity() {
        SdkPages.openResetPassword(this);
    }
}
