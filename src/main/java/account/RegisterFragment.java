/*
 * Shows the first step of finding a forgotten account. It fills the shared page layout with the
 * find-account title and message and a single primary button, and hides every other control except
 * close. The primary button asks the listener to start the reset and close asks it to close. Both
 * clicks do nothing once the listener has been dropped.
 */
package account;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.ui.BaseFragment;
import app.ui.ContactHost;

/**
 * First page of the SDK-account reset flow: a player who forgot the account goes on to find it
 * by its email.
 */
public class RegisterFragment extends BaseFragment {
    private RegisterListener listener;

    public interface RegisterListener extends ContactHost {
        void onResetPassword();
    }

    public void setListener(RegisterListener listener) {
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_find_account_title);
        ((TextView) root.findViewById(R.id.sf_message)).setText(R.string.sf_find_account_message);
        // Back, secondary and link are hidden because this entry page offers one action only.
        root.findViewById(R.id.sf_back).setVisibility(View.GONE);
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.sf_primary)).setText(R.string.sf_find_account);
        root.findViewById(R.id.sf_primary).setOnClickListener(v -> {
            if (listener != null) {
                listener.onResetPassword();
            }
        });
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (listener != null) {
                listener.onClose();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropped on destroy so that a late click cannot call into a host that is going away.
        listener = null;
    }
}
