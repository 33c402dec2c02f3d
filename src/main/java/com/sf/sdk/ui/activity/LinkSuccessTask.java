/*
 * Main-thread success handler for linking. When the activity's list is attached, it refreshes that
 * list with a new type-2 entry for the returned user. It then stores the credentials as a login
 * record and reports the linked user to GameSdk.
 */
package com.sf.sdk.ui.activity;

import sdk.core.GameSdk;

import storage.AccountStorage;

import model.LoginEvent;

import model.LinkedAccount;
import model.UserInfo;

class LinkSuccessTask implements Runnable {

    final LinkCallback callback;
    final UserInfo userInfo;

    LinkSuccessTask(LinkCallback callback, UserInfo userInfo) {
        this.callback = callback;
        this.userInfo = userInfo;
    }

    @Override
    public void run() {
        callback.activity.hideLoading();
        if (callback.activity.linkListFragment != null && callback.activity.linkListFragment.isAdded()) {
            // Pops the back stack before adding the entry, and only while the list is
            // attached.
            callback.activity.getSupportFragmentManager().popBackStack();
            // The entry is built here with type 2 and the user returned by the server.
            LinkedAccount account = new LinkedAccount();
            account.setUser(userInfo);
            account.setType(2);
            callback.activity.linkListFragment.addLinkedAccount(account);
        }
        // Runs whether or not the list was updated.
        AccountStorage.save(new LoginEvent(callback.account, callback.password));
        // GameSdk is told only after the credentials are stored.
        GameSdk.getInstance().onLinkSuccess(2, userInfo);
    }
}
