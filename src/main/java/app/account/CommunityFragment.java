/*
 * Shows one entry per community network, and the link for each entry comes from the SDK's
 * localized strings. initViews hides every entry whose key has no text and wires the rest. As a
 * result, onClick only reads a key whose view could be clicked. Close goes to the contactHost
 * inherited from BaseFragment.
 */
package app.account;

import android.view.View;

import app.R;
import app.config2.AppConfig;
import app.logger.Logger;
import core.SdkCore;
import app.ui.BaseFragment;
import app.ui.ClickGuard;
import login.ui.CommonUtils;

public class CommunityFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Read once in initViews. When it is null, every network entry is hidden.
     */
    private AppConfig.LocalizedStrings communityConfig;

    /**
     * Logs the URL, then opens it through the application context.
     */
    private void openCommunity(String url) {
        Logger.info("SFSDK", "Open community:" + url);
        CommonUtils.openUrl(activity.getApplication(), url);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.q;
    }

    @Override
    protected void initViews(View root) {
        communityConfig = SdkCore.getInstance().getLocalizedStrings();

        View facebookView = root.findViewById(R.id.q);
        // The same pattern repeats for each network: a key with text gets a click listener, a
        // missing key hides the view.
        if (communityConfig != null && communityConfig.hasText("facebook")) {
            facebookView.setOnClickListener(this);
        } else {
            facebookView.setVisibility(View.GONE);
        }

        View discordView = root.findViewById(R.id.p);
        if (communityConfig != null && communityConfig.hasText("discord")) {
            discordView.setOnClickListener(this);
        } else {
            discordView.setVisibility(View.GONE);
        }

        View instagramView = root.findViewById(R.id.r);
        if (communityConfig != null && communityConfig.hasText("instagram")) {
            instagramView.setOnClickListener(this);
        } else {
            instagramView.setVisibility(View.GONE);
        }

        View twitterView = root.findViewById(R.id.t);
        if (communityConfig != null && communityConfig.hasText("twitter")) {
            twitterView.setOnClickListener(this);
        } else {
            twitterView.setVisibility(View.GONE);
        }

        View lineView = root.findViewById(R.id.s);
        if (communityConfig != null && communityConfig.hasText("line")) {
            lineView.setOnClickListener(this);
        } else {
            lineView.setVisibility(View.GONE);
        }

        root.findViewById(R.id.Z1).setOnClickListener(this);
    }

    /**
     * ClickGuard drops repeats. Each network id maps back to the same key that made its view
     * visible in initViews.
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
        } else if (id == R.id.q) {
            openCommunity(communityConfig.getText("facebook"));

        } else if (id == R.id.p) {
            openCommunity(communityConfig.getText("discord"));

        } else if (id == R.id.r) {
            openCommunity(communityConfig.getText("instagram"));

        } else if (id == R.id.t) {
            openCommunity(communityConfig.getText("twitter"));

        } else if (id == R.id.s) {
            openCommunity(communityConfig.getText("line"));
        }
    }
}
