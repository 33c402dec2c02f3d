/*
 * Offers two entries, one for the terms and one for the privacy policy. Each opens its fixed web
 * page through CommonUtils.openUrl. Close goes to the inherited contactHost.
 */
package app.account;

import android.view.View;

import app.R;
import app.ui.BaseFragment;
import app.ui.ClickGuard;
import login.ui.CommonUtils;

public class TermsFragment extends BaseFragment implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.w;
    }

    @Override
    protected void initViews(View root) {
        View termsView = root.findViewById(R.id.w1);
        View privacyView = root.findViewById(R.id.v1);

        termsView.setOnClickListener(this);
        privacyView.setOnClickListener(this);

        root.findViewById(R.id.Z1).setOnClickListener(this);
    }

    /**
     * ClickGuard drops a repeated click on the same id before any URL is opened.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (ClickGuard.isRepeatedClick(id)) {
            return;
        }

        if (id == R.id.Z1) {
            if (contactHost != null) {
                contactHost.onClose();
            }
        } else if (id == R.id.w1) {
            CommonUtils.openUrl(getActivity(), "https://www.app-site.example/terms-of-service.html");
        } else if (id == R.id.v1) {
            CommonUtils.openUrl(getActivity(), "https://www.app-site.example/privacy-policy.html");
        }
    }
}
