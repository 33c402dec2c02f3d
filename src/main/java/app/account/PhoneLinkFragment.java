/*
 * Shows the type-2 account linked to the user, read-only, with only back and close. The message is
 * bound in onResume from linkedAccount, so the host's setLinkedAccount call before the page shows
 * or resumes decides the text. A null account shows "not linked".
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.ui.BaseFragment;
import app.ui.ContactHost;
import model.LinkedAccount;

/**
 * The email/phone account (type 2) linked to the user, or that none is linked.
 */
public class PhoneLinkFragment extends BaseFragment {
    private Listener listener;
    private LinkedAccount linkedAccount;

    public interface Listener extends ContactHost {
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
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_link_title);
        // Primary, secondary and link are hidden because this page offers no action besides
        // navigation.
        root.findViewById(R.id.sf_primary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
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

    @Override
    public void onResume() {
        // Bound on each resume rather than in initViews, so an account set while the page was away
        // is shown when it returns.
        super.onResume();
        ((TextView) requireView().findViewById(R.id.sf_message)).setText(
                linkedAccount == null ? getString(R.string.sf_not_linked) : linkedAccount.getName());
    }
}
