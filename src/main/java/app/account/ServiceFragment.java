/*
 * Shows a page with a single button that opens the help center at the customer url from SdkCore's
 * domain info, and closes through contactHost.
 */
package app.account;

import android.view.View;
import android.widget.TextView;

import app.R;
import app.ui.BaseFragment;
import core.SdkCore;
import login.ui.CommonUtils;
import model.DomainInfo;
import util.ToastUtils;

/**
 * Customer service: opens the help center at the domain config's customer url.
 */
public class ServiceFragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.sf_page;
    }

    @Override
    protected void initViews(View root) {
        ((TextView) root.findViewById(R.id.sf_title)).setText(R.string.sf_service_title);
        ((TextView) root.findViewById(R.id.sf_message)).setText(R.string.sf_service_message);
        // The shared page layout has more controls; only the title, message, primary and close
        // stay visible.
        root.findViewById(R.id.sf_back).setVisibility(View.GONE);
        root.findViewById(R.id.sf_secondary).setVisibility(View.GONE);
        root.findViewById(R.id.sf_link).setVisibility(View.GONE);
        ((TextView) root.findViewById(R.id.sf_primary)).setText(R.string.sf_service_open);
        root.findViewById(R.id.sf_primary).setOnClickListener(v -> openHelpCenter());
        root.findViewById(R.id.sf_close).setOnClickListener(v -> {
            if (contactHost != null) {
                contactHost.onClose();
            }
        });
    }

    private void openHelpCenter() {
        DomainInfo domain = SdkCore.getInstance().getDomainInfo();
        // A false result from openUrl gets the same toast as having no domain info, so both
        // failures look the same to the user.
        if (domain == null || !CommonUtils.openUrl(activity, domain.getCustomerUrl())) {
            ToastUtils.showToast(activity, getString(R.string.sf_service_unavailable));
        }
    }
}
