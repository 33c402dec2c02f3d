/*
 * Lets the user pick one of the accounts saved on the device and log in with its stored token.
 * onResume loads the saved accounts from AccountStorage and sorts them with AccountComparator. It
 * takes the first account as the current one and shows it in the selector. Tapping the selector
 * opens a ListPopupWindow backed by the same list, and picking a row rebinds the selector. The
 * login button sends the selected account to AccountApi.loginWithToken. On the main thread,
 * success logs the user into GameSdk and notifies the listener, and failure shows a toast. Close
 * and add-account taps are passed to the listener.
 */
package app.account;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import analytics.EventTracker;
import app.R;
import app.api.AccountApi;
import app.sdk.ResultCallback;
import app.avatar.AvatarResolver;
import app.logger.Logger;
import app.storage.AccountComparator;
import storage.AccountStorage;
import app.ui.BaseFragment;
import app.ui.ClickGuard;
import app.ui.ContactHost;
import util.ToastUtils;
import model.UserInfo;
import thread.ThreadUtils;
import login.ui.CommonUtils;
import sdk.core.GameSdk;

public class AccountSwitchFragment extends BaseFragment implements View.OnClickListener {
    private ImageView avatarView;
    private TextView nameView;
    private TextView lastLoginView;
    private TextView currentBadgeView;
    private ImageView dropdownArrow;
    private View selectorView;
    private View anchorView;

    private ListPopupWindow popupWindow;
    private AccountSwitchListener listener;
    /**
     * Set only by bindAccount. It stays null while no saved account has been loaded, and the login
     * button sends whatever it holds.
     */
    private UserInfo selectedAccount;

    /**
     * A raw list of UserInfo in AccountComparator order. Index 0 is taken as the current account,
     * and the popup's adapter shares this list.
     */
    private List accounts;
    /**
     * The user name of the first account after sorting. Both the selector and the popup rows
     * compare against it to show the current badge.
     */
    private String currentAccount;

    /**
     * Holds the current name and the list as they were when the popup was built. This is why
     * loadAccounts discards the popup whenever it builds a new list.
     */
    private static class AccountAdapter extends BaseAdapter {
        private final String currentAccount;
        private final List accountList;

        public AccountAdapter(String currentAccount, List accountList) {
            this.currentAccount = currentAccount;
            this.accountList = accountList;
        }

        @Override // android.widget.Adapter
        public UserInfo getItem(int position) {
            return (UserInfo) accountList.get(position);
        }

        @Override // android.widget.Adapter
        public int getCount() {
            return accountList.size();
        }

        @Override // android.widget.Adapter
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when there is no view to recycle. A recycled row gets its holder
         * back from the view tag, so the id lookups run once per row.
         */
        @Override // android.widget.Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            AccountViewHolder holder;
            UserInfo item = getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.t, parent, false);
                holder = new AccountViewHolder(convertView);
                convertView.setTag(holder);

            } else {
                holder = (AccountViewHolder) convertView.getTag();
            }
            // TextUtils.equals also compares safely when either name is null.
            boolean isCurrent = TextUtils.equals(currentAccount, item.getUserName());
            holder.nameView.setText(CommonUtils.formatName(item.getUserName()));
            holder.lastLoginView.setText(String.format(context.getString(R.string.i1), formatTimeAgo(context, item.getLastLoginTime())));
            holder.avatarView.setImageResource(AvatarResolver.resolve(item.getAvatarType()));
            holder.currentBadgeView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
            // The dropdown arrow is part of the shared row layout, but rows in the list always
            // hide it.
            holder.dropdownArrow.setVisibility(View.GONE);
            return convertView;
        }

        /**
         * Uses the same ids as the selector header, which lets rows and header share one set of
         * fields.
         */
        private static class AccountViewHolder {
            final ImageView avatarView;
            final TextView nameView;
            final TextView lastLoginView;
            final TextView currentBadgeView;
            final ImageView dropdownArrow;

            private AccountViewHolder(View view) {
                avatarView = view.findViewById(R.id.B0);
                nameView = view.findViewById(R.id.z0);
                lastLoginView = view.findViewById(R.id.A0);
                currentBadgeView = view.findViewById(R.id.C0);
                dropdownArrow = view.findViewById(R.id.x0);
            }
        }
    }

    /**
     * Records the login start with the account type before the request, and shows loading until a
     * main-thread runnable hides it.
     */
    private void loginWithToken(UserInfo selectedAccount) {
        showLoading();
        EventTracker.getInstance().trackLoginStart(selectedAccount.getAccountType());
        AccountApi.loginWithToken(selectedAccount, new ResultCallback() {
            // Called from onSuccess with the result cast to UserInfo. GameSdk is given the user
            // before the listener hears of it.
            public void onTokenLoginSuccess(UserInfo user) {
                Logger.info("SFSDK", "Token login success.");
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        GameSdk.getInstance().loginWithUser(user);
                        if (listener != null) {
                            listener.onLoginSuccess(user);
                        }
                    }
                });
            }

            @Override
            public void onFailed(final int code, final String message) {
                Logger.warn("SFSDK", "Token login failed. code:" + code + "; message:" + message);
                ThreadUtils.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoading();
                        // Shows the raw server message, without an ErrorMessages lookup.
                        ToastUtils.showToast(getContext(), message);
                    }
                });
            }

            @Override
            public void onSuccess(Object result) {
                onTokenLoginSuccess((UserInfo) result);
            }
        });
    }

    /**
     * Each unit is found by truncating division, and the largest non-zero unit wins. For a login
     * 90 minutes ago: 5400 s gives 90 min, 1 h and 0 days, so the singular hours string is used.
     * Anything under a minute, or a time in the future, falls to the last branch and shows 1
     * minute.
     */
    private static String formatTimeAgo(Context context, long lastLoginTime) {
        long timeDiffInSeconds = (System.currentTimeMillis() - lastLoginTime) / 1000;
        long timeDiffInMinutes = timeDiffInSeconds / 60;
        long timeDiffInHours = timeDiffInMinutes / 60;
        long timeDiffInDays = timeDiffInHours / 24;

        if (timeDiffInDays > 0) {
            // Separate strings are used for a count of exactly 1 and for larger counts.
            if (timeDiffInDays == 1)
                return String.format(context.getString(R.string.j1), timeDiffInDays);
            else
                return String.format(context.getString(R.string.k1), timeDiffInDays);
        } else if (timeDiffInHours > 0) {
            if (timeDiffInHours == 1)
                return String.format(context.getString(R.string.l1), timeDiffInHours);
            else
                return String.format(context.getString(R.string.m1), timeDiffInHours);
        } else {
            timeDiffInMinutes = Math.max(1L, timeDiffInMinutes);
            if (timeDiffInMinutes == 1)
                return String.format(context.getString(R.string.n1), timeDiffInMinutes);
            else
                return String.format(context.getString(R.string.o1), timeDiffInMinutes);
        }
    }

    /**
     * Mirrors the row layout of AccountAdapter.getView for the selector header, and records the
     * choice for the login button.
     */
    private void bindAccount(UserInfo selected) {
        this.selectedAccount = selected;
        boolean isCurrent = TextUtils.equals(currentAccount, selected.getUserName());
        nameView.setText(CommonUtils.formatName(selected.getUserName()));
        lastLoginView.setText(String.format(getString(R.string.i1), formatTimeAgo(getContext(), selected.getLastLoginTime())));
        avatarView.setImageResource(AvatarResolver.resolve(selected.getAvatarType()));
        currentBadgeView.setVisibility(isCurrent ? View.VISIBLE : View.GONE);
    }

    /**
     * The popup is built once per accounts list. Offsets and the anchor are reset on every call
     * because the anchor view can be recreated.
     */
    private ListPopupWindow getPopupWindow() {
        // Built on first use after each loadAccounts. The adapter captures the current accounts
        // and currentAccount at this point.
        if (popupWindow == null) {
            AccountAdapter adapter = new AccountAdapter(currentAccount, accounts);
            popupWindow = new ListPopupWindow(getContext());
            popupWindow.setModal(false);
            popupWindow.setAdapter(adapter);
            popupWindow.setAnchorView(anchorView);
            popupWindow.setAnimationStyle(R.style.a);
            popupWindow.setBackgroundDrawable(ToastUtils.getDrawable(getContext(), R.drawable.e));
            // With more than three accounts, the height is capped at 3.45 times the selector's
            // measured height. For a 48 px selector that is 165 px, since 165.6 is truncated.
            if (accounts.size() > 3) {
                // Show about three and a half rows, the rest scrolls
                int height = (int) (selectorView.getMeasuredHeight() * 3.45F);
                popupWindow.setHeight(height);
            }

            popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    // The position indexes accounts, the same list the adapter shows, so the row
                    // tapped is the account bound.
                    popupWindow.dismiss();

                    UserInfo userInfo = (UserInfo) accounts.get(position);
                    bindAccount(userInfo);
                }
            });
        }
        popupWindow.setVerticalOffset(0);
        popupWindow.setHorizontalOffset(0);
        popupWindow.setAnchorView(anchorView);
        return popupWindow;
    }

    /**
     * A null or empty map leaves the fields and views untouched. A new list also discards the
     * popup so it is rebuilt over that list.
     */
    private void loadAccounts() {
        Map accountMap = AccountStorage.getSavedAccounts();
        if (accountMap != null && !accountMap.isEmpty()) {
            accounts = new ArrayList(accountMap.values());
            Collections.sort(accounts, new AccountComparator());
            // The popup's adapter holds the old list: built again on next use.
            popupWindow = null;
            // With a single account, the selector is disabled and its arrow hidden, because there
            // is nothing to switch to.
            boolean hasMore = accounts.size() > 1;

            selectorView.setEnabled(hasMore);
            dropdownArrow.setVisibility(hasMore ? View.VISIBLE : View.GONE);
            UserInfo latestAccount = (UserInfo) accounts.get(0);
            currentAccount = latestAccount.getUserName();
            bindAccount(latestAccount);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.s;
    }

    /**
     * The X1 view is hidden and Z1 shown and wired for close. The g and D0 views are wired for
     * login and add-account.
     */
    @Override
    protected void initViews(View root) {
        avatarView = root.findViewById(R.id.B0);
        nameView = root.findViewById(R.id.z0);
        lastLoginView = root.findViewById(R.id.A0);
        currentBadgeView = root.findViewById(R.id.C0);
        dropdownArrow = root.findViewById(R.id.x0);
        selectorView = root.findViewById(R.id.y0);

        anchorView = root.findViewById(R.id.w0);
        selectorView.setOnClickListener(this);

        root.findViewById(R.id.X1).setVisibility(View.GONE);
        root.findViewById(R.id.Z1).setVisibility(View.VISIBLE);
        root.findViewById(R.id.Z1).setOnClickListener(this);
        root.findViewById(R.id.g).setOnClickListener(this);
        root.findViewById(R.id.D0).setOnClickListener(this);
    }

    public void setListener(AccountSwitchListener listener) {
        this.listener = listener;
    }

    /**
     * ClickGuard drops a repeated click on the same id before anything else runs.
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

        } else if (id == R.id.y0) {
            // show must come first, because ListPopupWindow only creates its ListView when shown.
            // The second getPopupWindow call returns the same popup.
            getPopupWindow().show();
            ListView listView = getPopupWindow().getListView();
            if (listView != null) {
                listView.setVerticalScrollBarEnabled(false);
                listView.setHorizontalScrollBarEnabled(false);
            }
        } else if (id == R.id.g) {
            loginWithToken(selectedAccount);
        } else if (id == R.id.D0) {
            if (listener != null) {
                listener.onAddAccount();
            }
        }
    }

    /**
     * The popup is anchored to a view that is going away, so a showing popup is dismissed here.
     * The popup object itself is kept.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Reloading on every resume picks up accounts saved elsewhere. It also moves the selection
     * back to the first account.
     */
    @Override
    public void onResume() {
        super.onResume();
        loadAccounts();
    }

    /**
     * onLoginSuccess gets the user already passed to GameSdk. onAddAccount and onClose only hand
     * navigation to the host.
     */
    public interface AccountSwitchListener extends ContactHost {

        void onAddAccount();

        void onLoginSuccess(UserInfo user);
    }
}
