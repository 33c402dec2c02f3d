/*
 * Lists one row per linkable account type: email (type 2) always first, then each distinct type
 * from the config's social bind list. Each row shows the type name and either the linked account's
 * name or "not linked". Rows read linkedAccounts, a copy of GameSdk's link cache that is filled
 * when the view is built and refilled by refresh after each resume and each new link. onRowClick
 * sends email and the own account (type 7) to their fixed pages and a linked platform to the host.
 * An unlinked platform is linked in place through LoginManager and then handed to the host as
 * onLinked.
 */
package app.account;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.R;
import app.avatar.AvatarResolver;
import app.config2.AppConfig;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import core.SdkCore;
import login.ui.LoginManager;
import model.LinkedAccount;
import model.UserInfo;
import report.SdkPages;
import sdk.core.GameSdk;

/**
 * The current user's linkable accounts: email (type 2) and the platforms the app config lets link.
 * A linked row opens its page; an unlinked platform is linked here at once; the own account (7)
 * has its own page.
 */
public class LinkListFragment extends BaseFragment {
    private Listener listener;
    /**
     * Keyed by account type and normally replaced as a whole from GameSdk; removeLinkedAccount is
     * the one place that edits it locally.
     */
    private final Map<Integer, LinkedAccount> linkedAccounts = new LinkedHashMap<>();
    /**
     * Null outside the view's lifetime; showRows checks for this, so a refresh answer that arrives
     * after onDestroyView draws nothing.
     */
    private LinearLayout items;

    public interface Listener extends ContactHost {
        /**
         * A linked platform account was picked.
         */
        void onAccountClick(int accountType);

        /**
         * Email is not linked yet.
         */
        void onEmailLink();

        /**
         * The linked email/phone account (type 2) was picked.
         */
        void onPhoneLink();

        void onLinked(LinkedAccount account);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** A link was made: the rows show the server's list, as a reopened list does (not the linking user's name). */
    public void addLinkedAccount(LinkedAccount account) {
        refresh();
    }

    public void removeLinkedAccount(LinkedAccount account) {
        // Removed locally and redrawn at once, so the row shows "not linked" without waiting for
        // the server.
        linkedAccounts.remove(account.getType());
        showRows();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_link_title);
        root.findViewById(R.id.sf_back).setVisibility(View.GONE);
        root.findViewById(R.id.sf_message).setVisibility(View.GONE);
        root.findViewById(R.id.sf_primary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
        items = root.findViewById(R.id.sf_items);
        // Cleared before the copy so that types no longer linked drop out.
        linkedAccounts.clear();
        linkedAccounts.putAll(GameSdk.getInstance().getLinkedAccounts());
        // The first draw uses GameSdk's cached links, so the page has rows before any server
        // answer.
        showRows();
    }

    /** Back from another screen (the own-account page links without a result): the server's list again. */
    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /** Refreshes GameSdk's link cache from the server, then reads it again. */
    private void refresh() {
        // The returned list is not used; rows are rebuilt from GameSdk's cache, which the fetch
        // has refreshed.
        GameSdk.getInstance().fetchLinkDetails(list -> {
            linkedAccounts.clear();
            linkedAccounts.putAll(GameSdk.getInstance().getLinkedAccounts());
            showRows();
        });
    }

    private void showRows() {
        if (items == null) {
            return;
        }
        items.removeAllViews();
        List<Integer> types = new ArrayList<>();
        // Email always comes first and is not repeated if the config also lists type 2.
        types.add(2);
        AppConfig config = SdkCore.getInstance().getAppConfig();
        if (config != null && config.getSocialBindTypes() != null) {
            for (Object value : config.getSocialBindTypes()) {
                // Numbers and text both parse: "3" and 3 give 3. A repeated type is skipped,
                // keeping the order of first appearance.
                int type = Integer.parseInt(String.valueOf(value).trim());
                if (!types.contains(type)) {
                    types.add(type);
                }
            }
        }
        for (final int type : types) {
            LinkedAccount account = linkedAccounts.get(type);
            TextView row = new TextView(activity);
            row.setPadding(0, 24, 0, 24);
            row.setText(getString(R.string.sf_linked_format, AvatarResolver.getTypeName(type),
                    account == null ? getString(R.string.sf_not_linked) : account.getName()));
            // Looked up again at click time rather than captured, so a row drawn before a refresh
            // still acts on the latest link state.
            row.setOnClickListener(v -> onRowClick(type, linkedAccounts.get(type) != null));
            items.addView(row);
        }
    }

    private void onRowClick(int type, boolean linked) {
        if (listener == null) {
            return;
        }
        // Types 2 and 7 are tested before the linked flag, so they never reach onAccountClick or
        // link.
        if (type == 2) {
            if (linked) {
                listener.onPhoneLink();
            } else {
                listener.onEmailLink();
            }
        } else if (type == 7) {
            // The own account opens its page whether or not it is linked; any change shows up
            // through the refresh in onResume.
            SdkPages.openBindAccount(activity);
        } else if (linked) {
            listener.onAccountClick(type);
        } else {
            link(type);
        }
    }

    /**
     * Failures are reported by LoginManager; success goes to the host as the new link.
     */
    private void link(final int type) {
        LoginManager.linkAccount(activity, type, true, new ResultCallback<UserInfo>() {
            @Override
            public void onSuccess(UserInfo user) {
                // Built from the linking user for the host; the row itself shows the server's name
                // once addLinkedAccount refreshes.
                LinkedAccount account = new LinkedAccount();
                account.setType(type);
                account.setUser(user);
                if (listener != null) {
                    listener.onLinked(account);
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared with the view so that late refresh callbacks stop at the null check in showRows.
        items = null;
    }
}
