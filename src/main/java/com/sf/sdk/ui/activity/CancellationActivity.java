/*
 * Runs the account-deletion flow. An AccountFormFragment in "delete_account" mode collects the
 * account and verification code, and submit sends them with the current user to
 * AccountApi.deleteAccount. On success the returned CancellationInfo is shown in a dialog with its
 * two times highlighted in the primary colour, and the cancellation is tracked. Dismissing that
 * dialog finishes with RESULT_OK and tells GameSdk the account was deleted. A failure shows a
 * toast with the mapped error text, and both outcomes post their UI work to the main thread.
 */
package com.sf.sdk.ui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;

import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sf.sdk.ui.base.BaseActivity;

import app.account.AccountFormFragment;

import app.api.AccountApi;

import analytics.EventTracker;

import java.util.TimeZone;

import util.DateFormatter;
import util.ErrorMessages;
import util.ToastUtils;

import res.ColorRes;
import res.StringRes;

import model.CancellationInfo;

import dialog.ConfirmDialog;
import dialog.DeleteTermsDialog;

import model.UserInfo;

import sdk.core.GameSdk;

import app.sdk.ResultCallback;

import thread.ThreadUtils;

public class CancellationActivity extends BaseActivity implements AccountFormFragment.DeleteAccountListener, DeleteTermsDialog.Listener {

    /**
     * Created lazily and reused. It is also the instance whose listener onDestroy clears.
     */
    private AccountFormFragment deleteAccountFragment;
    private DeleteTermsDialog termsDialog;


    /**
     * The mode is set only when the fragment is created, so later calls return the same configured
     * instance.
     */
    public AccountFormFragment getDeleteAccountFragment() {
        if (deleteAccountFragment == null) {
            deleteAccountFragment = (AccountFormFragment) createFragment(AccountFormFragment.class);
            deleteAccountFragment.setAccountType("delete_account");
        }
        return deleteAccountFragment;
    }

    /**
     * The password argument is not sent; only the account and verification code reach the delete
     * request. Without a logged-in user a toast is shown and nothing is sent, so the loading
     * indicator never appears.
     */
    @Override
    public void submit(String account, String password, String verifyCode) {
        UserInfo userInfo = GameSdk.getInstance().getCurrentUser();
        if (userInfo == null) {
            ToastUtils.showToast(this, getString(StringRes.not_logged_in));
            return;
        }
        // Both callback paths hide this loading indicator again.
        showLoading();
        //requesting deleting api
        AccountApi.deleteAccount(userInfo, account, verifyCode, new ResultCallback() {
            // This is not an interface override. It is reached through onSuccess, which casts the
            // payload to CancellationInfo.
            public void onCancelApplied(final CancellationInfo cancelInfo) {
                // The callback may arrive off the main thread, so dialog and loading changes are
                // posted there.
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        showCancelResult(cancelInfo);
                        // Tracking runs after the dialog has been put up.
                        EventTracker.getInstance().trackCancellation(cancelInfo);
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // ErrorMessages picks the displayed text from the server code and message.
                        String msg = ErrorMessages.getMessage(code, message);
                        ToastUtils.showToast(activity, msg);
                    }
                });
            }

            @Override
            public void onSuccess(Object data) {
                // The payload must be a CancellationInfo; this cast is its only check.
                onCancelApplied((CancellationInfo) data);
            }
        });
    }

    /**
     * Any exception while formatting or building the dialog skips the dialog and goes straight to
     * finishCancellation, so the deletion is still reported.
     */
    private void showCancelResult(CancellationInfo cancelInfo) {
        try {
            int colorPrimary = ToastUtils.getColor(activity, ColorRes.primary);
            // Both times use the device's default time zone and a 24-hour pattern to the minute.
            String startTime = DateFormatter.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", cancelInfo.getCreateTime());
            String endTime = DateFormatter.format(TimeZone.getDefault(), "yyyy-MM-dd HH:mm", cancelInfo.getCancelTime());
            String title = getString(StringRes.cancellation_title);
            // The template takes the start time then the end time as its two format arguments, and
            // may contain HTML.
            String text = String.format(getString(StringRes.cancellation_message), startTime, endTime);

            // HTML is rendered first, so the offsets found below refer to the visible text rather
            // than the markup.
            Spannable span = new SpannableString(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY));
            // A time is coloured only when it is non-null and non-empty, using its offset in the
            // rendered text.
            if (startTime != null && !startTime.isEmpty()) {
                // indexOf finds the first occurrence. If both times format to the same text, both
                // spans cover that first occurrence. If the time is not in the rendered text, -1
                // makes setSpan throw, and the catch then finishes at once.
                int s = span.toString().indexOf(startTime);
                span.setSpan(new ForegroundColorSpan(colorPrimary), s, s + startTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            if (endTime != null && !endTime.isEmpty()) {
                int s = span.toString().indexOf(endTime);
                span.setSpan(new ForegroundColorSpan(colorPrimary), s, s + endTime.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ConfirmDialog dialog = new ConfirmDialog(activity, title, span);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Any dismissal completes the flow, whatever button or action closed the
                    // dialog.
                    finishCancellation();
                }
            });
            dialog.display(false, true);
        } catch (Exception e) {
            e.printStackTrace();
            finishCancellation();
        }
    }

    /**
     * The result is set before finish so it reaches the caller; GameSdk is notified last.
     */
    private void finishCancellation() {
        this.setResult(RESULT_OK);
        finish();
        GameSdk.getInstance().handleAccountDeleted();
    }

    @Override
    public void showTips() {
        String message = getString(StringRes.delete_tips_message);
        String title = getString(StringRes.delete_tips_title);
        new ConfirmDialog(activity, title, message).display(false, true);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start; after recreation the fragment manager restores the fragment on
        // its own.
        if (savedInstanceState == null) {
            showFragment(getDeleteAccountFragment());
        }
    }

    @Override
    public void onAttachFragment(FragmentManager fm, Fragment fragment) {
        super.onAttachFragment(fm, fragment);
        if (fragment instanceof AccountFormFragment) {
            ((AccountFormFragment) fragment).setListener(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (deleteAccountFragment != null) {
            deleteAccountFragment.setListener(null);
        }
    }

    @Override
    public void onDialogResult(boolean agreed) {

    }

    /**
     * Only shows the terms dialog, which is created once and then reused. No request is sent
     * from here.
     */
    @Override
    public void onDeleteConfirmed(boolean selected) {
        if (termsDialog == null) {
            termsDialog = new DeleteTermsDialog(activity);
            termsDialog.setListener(this);
        }
        termsDialog.show();
    }
}
