/*
 * Manages linking other sign-in methods to the current account. It opens on the linked-account
 * list for the link action, or on the account-choice page otherwise. Listener callbacks then move
 * among the list, choice, phone, email and third-party pages through the getters, which create
 * each fragment once but refresh its data on every call. Linking or unlinking updates the shared
 * map from GameSdk.getLinkedAccounts before the list is told. Email form submissions go to
 * AccountApi.linkAccount with a LinkCallback, whose tasks update the list and report to GameSdk on
 * the main thread.
 */
package com.sf.sdk.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import analytics.EventTracker;

import app.account.AccountChoiceFragment;
import app.account.AccountFormFragment;
import app.account.LinkListFragment;
import app.account.LinkedAccountFragment;
import app.account.PhoneLinkFragment;

import app.api.AccountApi;

import report.SdkPages;

import java.util.Map;

import core.SdkCore;

import util.ToastUtils;

import res.StringRes;

import model.LinkedAccount;
import model.UserInfo;

import sdk.core.GameSdk;

public class LinkActivity extends BaseActivity implements
        AccountChoiceFragment.Listener,
        LinkListFragment.Listener,
        AccountFormFragment.AccountFormListener,
        PhoneLinkFragment.Listener,
        LinkedAccountFragment.Listener {

    /**
     * Package-private so that LinkSuccessTask can check and update it.
     */
    LinkListFragment linkListFragment;
    private AccountChoiceFragment chooseFragment;
    private PhoneLinkFragment phoneLinkFragment;
    private LinkedAccountFragment thirdPartyLinkFragment;
    private AccountFormFragment emailLinkFragment;

    /**
     * Looks up the account by type in GameSdk's map on each call. A type with no entry yields
     * null, which is passed to the fragment as is.
     */
    public LinkedAccountFragment getThirdPartyLinkFragment(int accountType) {
        if (thirdPartyLinkFragment == null) {
            thirdPartyLinkFragment = (LinkedAccountFragment) createFragment(LinkedAccountFragment.class);
        }
        Map<Integer, LinkedAccount> accounts = GameSdk.getInstance().getLinkedAccounts();
        LinkedAccount account = accounts.get(accountType);
        thirdPartyLinkFragment.setLinkedAccount(account);
        return thirdPartyLinkFragment;
    }

    public PhoneLinkFragment getPhoneLinkFragment() {
        if (phoneLinkFragment == null) {
            phoneLinkFragment = (PhoneLinkFragment) createFragment(PhoneLinkFragment.class);
        }
        Map<Integer, LinkedAccount> accounts = GameSdk.getInstance().getLinkedAccounts();
        // Always looks up key 2 in the shared map.
        LinkedAccount account = accounts.get(2);
        phoneLinkFragment.setLinkedAccount(account);
        return phoneLinkFragment;
    }

    public AccountFormFragment getEmailLinkFragment() {
        if (emailLinkFragment == null) {
            emailLinkFragment = (AccountFormFragment) createFragment(AccountFormFragment.class);
        }
        // The mode is reapplied on every call, not only at creation.
        emailLinkFragment.setAccountType("link_email");
        return emailLinkFragment;
    }

    public LinkListFragment getLinkListFragment() {
        if (linkListFragment == null) {
            linkListFragment = (LinkListFragment) createFragment(LinkListFragment.class);
        }
        return linkListFragment;
    }

    public AccountChoiceFragment getChooseFragment() {
        if (chooseFragment == null) {
            chooseFragment = (AccountChoiceFragment) createFragment(AccountChoiceFragment.class);
            // Set only at creation. LoginActivity's instance of this fragment uses false instead.
            chooseFragment.setLinkMode(true);
        }
        return chooseFragment;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String action = getIntent().getStringExtra("sf.extra.action");
        if (savedInstanceState == null) {
            // A missing or different action opens the choice page.
            if (TextUtils.equals(action, "sf.action.link")) {
                showFragment(getLinkListFragment());
            } else {
                showFragment(getChooseFragment());
            }
        }
    }

    @Override
    public void onAccountClick(int accountType) {
        showFragment(getThirdPartyLinkFragment(accountType));
    }

    @Override
    public void onUnlinked(LinkedAccount account) {
        // The shared map is updated before the list, so both agree once the list is refreshed.
        GameSdk.getInstance().getLinkedAccounts().remove((account.getType()));
        showFragment(getLinkListFragment());
        // The list is updated directly only when it is already attached.
        if (linkListFragment != null && linkListFragment.isAdded()) {
            linkListFragment.removeLinkedAccount(account);
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        if (fragment instanceof AccountChoiceFragment) {
            ((AccountChoiceFragment) fragment).setListener(LinkActivity.this);
        } else if (fragment instanceof LinkListFragment) {
            ((LinkListFragment) fragment).setListener(this);
        } else if (fragment instanceof PhoneLinkFragment) {
            ((PhoneLinkFragment) fragment).setListener(this);
        } else if (fragment instanceof LinkedAccountFragment) {
            ((LinkedAccountFragment) fragment).setListener(this);
        } else if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }

    @Override
    public void onEmailLink() {
        if (SdkCore.getInstance().isEmailEnabled()) {
            showFragment(getEmailLinkFragment());
        } else {
            showFragment(getPhoneLinkFragment());
        }
    }

    @Override
    public void onPhoneLink() {
        showFragment(getPhoneLinkFragment());
    }

    @Override
    public void onBack() {
        // When the list exists, its canonical class name is passed to the fragment manager's popBackStack.
        // Otherwise the list is shown fresh.
        if (linkListFragment != null) {
            String name = LinkListFragment.class.getCanonicalName();
            // With flag 0, the entries above the one with this name are popped and that entry
            // stays on top.
            fragmentManager.popBackStack(name, 0);
        } else {
            showFragment(getLinkListFragment());
        }
    }

    @Override
    public void onLinked(LinkedAccount account) {
        // The map is updated and RESULT_OK set before the next page is chosen.
        GameSdk.getInstance().getLinkedAccounts().put(account.getType(), account);
        setResult(RESULT_OK);
        // A type-2 link shows the third-party page for type 2 instead of returning to the list.
        if (account.getType() == 2) {
            showFragment(getThirdPartyLinkFragment(2));
        } else {
            showFragment(getLinkListFragment());
            if (linkListFragment != null && linkListFragment.isAdded()) {
                linkListFragment.addLinkedAccount(account);
            }
        }
    }

    @Override
    public void submit(String account, String password, String smsCode) {
        // All three form fields go to the link request.
        linkAccount(account, password, smsCode);
    }

    private void linkAccount(final String account, final String password, final String smsCode) {
        UserInfo userInfo = GameSdk.getInstance().getCurrentUser();
        // Without a logged-in user a toast is shown and nothing is sent.
        if (userInfo == null) {
            ToastUtils.showToast(this, getString(StringRes.not_logged_in));
            return;
        }
        showLoading();
        EventTracker.getInstance().trackLinkStart(2, userInfo);
        // The callback keeps the credentials so a successful link can store them.
        AccountApi.linkAccount(userInfo, account, password, smsCode, new LinkCallback(this, account, password));
    }

    @Override
    public void onAccountSelected() {
        // SdkPages is told before this activity finishes.
        SdkPages.onLinkClosed(this);
        finish();
    }

    @Override
    public void onClose() {
        finish();
    }
}
