/*
 * Hosts SDK pages in one container it builds in code. onCreate registers the screen as attach
 * listener, then builds a FrameLayout with getContainerId as its id. Pages are found or made by
 * createFragment and shown by showFragment, both through FormFragmentHelper. Subclasses override
 * onAttachFragment to connect each page. showLoading and hideLoading keep at most one loading
 * dialog, and results of started activities are passed to the screen's ActivityHolder.
 */
package com.sf.sdk.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentOnAttachListener;

import app.R;
import dialog.LoadingDialog;
import lifecycle.ActivityHolder;
import login.ui.FormFragmentHelper;
import login.ui.ProgressDialogs;

/**
 * An SDK screen: one fragment container whose pages come and go through showFragment. Every
 * attached page, restored ones too, passes through onAttachFragment so the screen can set itself as
 * its listener.
 */
public class BaseActivity extends FragmentActivity implements FragmentOnAttachListener {
    protected FragmentManager fragmentManager;
    /**
     * The same object as this, set first in onCreate.
     */
    protected Activity activity;
    /**
     * The one dialog showLoading made, or null when none is shown.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        fragmentManager = getSupportFragmentManager();
        // Registered before super.onCreate so fragments restored there are seen too.
        fragmentManager.addFragmentOnAttachListener(this);
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        // Fragment transactions find the container by this id, so a subclass overriding
        // getContainerId must return an id it can use for the container too.
        container.setId(getContainerId());
        setContentView(container);
    }

    public int getContainerId() {
        return R.id.sf_fragment_container;
    }

    /**
     * The page already registered for this class, or a new one.
     */
    public Fragment createFragment(Class<? extends Fragment> fragmentClass) {
        // The canonical class name is the fragment tag, so asking twice for one class gives the
        // same page.
        return FormFragmentHelper.findOrCreateFragment(fragmentClass, this, fragmentClass.getCanonicalName());
    }

    public void showFragment(Fragment fragment) {
        FormFragmentHelper.showFragment(this, fragment);
    }

    /**
     * Does nothing here; a subclass overrides it to hook each page, for example by calling
     * setListener.
     */
    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
    }

    public void showLoading() {
        // A call while the dialog is already showing does nothing, so nested loading calls never
        // stack dialogs.
        if (loadingDialog == null || !loadingDialog.isShowing()) {
            loadingDialog = ProgressDialogs.showLoadingDialog(this, true);
        }
    }

    public void hideLoading() {
        ProgressDialogs.dismissLoadingDialog(loadingDialog);
        // Cleared so the next showLoading makes a new dialog.
        loadingDialog = null;
    }

    /**
     * Results of activities this screen started go to its holder's callbacks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after the framework's own handling, with the same request code, result code and
        // data.
        ActivityHolder.of(this).getResultCallbacks().dispatch(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the Activity goes away, so no dialog window outlives it.
        hideLoading();
        super.onDestroy();
    }
}
