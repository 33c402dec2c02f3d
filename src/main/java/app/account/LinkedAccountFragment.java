/*
 * Shows one linked account on the shared layout: the type name as title, the account name as
 * message, and an unlink button. initViews wires the buttons once, while onResume binds the text
 * on every resume from linkedAccount. The host therefore sets the account with setLinkedAccount
 * before the page shows or resumes. Unlink goes through LoginManager.unlinkAccount, and on success
 * the same account object is handed to the host's onUnlinked.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.avatar.AvatarResolver;
import app.sdk.ResultCallback;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import login.ui.LoginManager;
import model.LinkedAccount;

/**
 * One linked platform account, with an unlink button. The account is set by the host before the
 * page shows (null: nothing linked).
 */
public class LinkedAccountFragment extends BaseFragment {
    private Listener listener;
    private LinkedAccount linkedAccount;

    public interface Listener extends ContactHost {
        void onUnlinked(LinkedAccount account);

        void onBack();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setLinkedAccount(LinkedAccount account) {
        this.linkedAccount = account;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.sf_primary)).setText(R.string.sf_unlink);
        root.findViewById(R.id.sf_primary).setOnClickListener(v -> unlink());
        root.findViewById(R.id.sf_back).setOnClickListener(v -> {
            if (listener != null) {
                listener.onBack();
            }
        });
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    /**
     * Bound on every resume, since the host may have set another account.
     */
    @Override
    public void onResume() {
        super.onResume();
        View root = requireView();
        TextView title = root.findViewById(R.id.sf_title);
        TextView message = root.findViewById(R.id.sf_message);
        // With no account, the generic link title and the "not linked" message are shown instead.
        if (linkedAccount == null) {
            title.setText(R.string.sf_link_title);
            message.setText(R.string.sf_not_linked);
        } else {
            title.setText(AvatarResolver.getTypeName(linkedAccount.getType()));
            message.setText(linkedAccount.getName());
        }
        // Unlink is hidden when nothing is linked, so a click never starts an unlink with a null
        // account.
        root.findViewById(R.id.sf_primary).setVisibility(linkedAccount == null ? View.GONE : View.VISIBLE);
    }

    /**
     * The platform signs in again to authorise the unlink; failures are reported by LoginManager.
     */
    private void unlink() {
        // Captured before the call so the callback reports the account that was unlinked, even if
        // the host sets another account meanwhile.
        final LinkedAccount account = linkedAccount;
        LoginManager.unlinkAccount(activity, account, true, new ResultCallback<Object>() {
            @Override
            public void onSuccess(Object unused) {
                if (listener != null) {
                    listener.onUnlinked(account);
                }
            }

            @Override
            public void onFailed(int code, String message) {
            }
        });
    }
}
