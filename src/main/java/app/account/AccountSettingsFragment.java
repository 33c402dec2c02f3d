/*
 * An account settings screen: initViews binds rows and the avatar and name to this fragment's
 * onClick, afterInitViews shows or hides the member and guest groups from the inherited
 * hideSections flag, and updateUi refreshes the login-dependent views on every onResume. The
 * loggedIn flag that updateUi derives from the current user gates most clicks, which show a
 * login-required toast when no user is present. A click then opens an SDK page, calls the
 * SettingsListener host, or calls GameSdk directly.
 */
package app.account;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Map;

import report.SdkPages;
import app.avatar.AvatarResolver;
import app.base.BasePageFragment;
import app.ui.ContactHost;
import model.FloatConfig;
import model.LinkedAccount;
import model.UserInfo;
import core.SdkCore;
import app.res.DrawableRes;
import app.res.IdRes;
import app.res.LayoutRes;
import app.res.StringRes;
import app.ui.ClickGuard;
import util.ToastUtils;
import login.ui.CommonUtils;
import sdk.core.GameSdk;

public class AccountSettingsFragment extends BasePageFragment {
    /**
     * Host callbacks for closing, logout and security; cleared in onDestroy, so each call site
     * checks it for null first.
     */
    private SettingsListener listener;

    /**
     * Set only in updateUi, so it reflects the user found at the latest resume, not live login
     * changes while the page is open.
     */
    private boolean loggedIn;

    private ImageView avatarView;
    private TextView nameView;

    private View backView;
    private View rowOne;
    private View rowTwo;
    private View rowThree;
    private View rowFour;
    private View accountContainer;

    public interface SettingsListener extends ContactHost {
        void onLogout();

        void onManageSecurity();
    }

    @Override
    protected int getLayoutId() {
        return LayoutRes.accountSettingsFragment;
    }

    @Override
    protected void initViews(View contentView) {
        // Views are cached in fields because updateUi changes their visibility and content again
        // on every resume.
        accountContainer = contentView.findViewById(IdRes.accountContainer);
        avatarView = contentView.findViewById(IdRes.avatarView);
        nameView = contentView.findViewById(IdRes.nameView);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);

        backView = contentView.findViewById(IdRes.backView);
        backView.setOnClickListener(this);

        rowOne = contentView.findViewById(IdRes.rowOne);
        rowTwo = contentView.findViewById(IdRes.rowTwo);
        rowOne.setOnClickListener(this);

        // 退出登录
        rowThree = contentView.findViewById(IdRes.rowThree);
        rowFour = contentView.findViewById(IdRes.rowFour);
        rowThree.setOnClickListener(this);

        contentView.findViewById(IdRes.bindPhoneRow).setOnClickListener(this);
        contentView.findViewById(IdRes.aboutRow).setOnClickListener(this);

        contentView.findViewById(IdRes.securityRow).setOnClickListener(this);
        contentView.findViewById(IdRes.deleteRow).setOnClickListener(this);
    }

    @Override
    protected void afterInitViews(View contentView) {
        // Runs after initViews, so the group visibility set here overrides the layout's defaults.
        super.afterInitViews(contentView);
        // 根据是否隐藏账号相关信息调整UI
        if (hideSections) {
            contentView.findViewById(IdRes.memberGroup).setVisibility(View.GONE);
            contentView.findViewById(IdRes.guestGroup).setVisibility(View.GONE);
        } else {
            contentView.findViewById(IdRes.memberGroup).setVisibility(View.VISIBLE);
            contentView.findViewById(IdRes.guestGroup).setVisibility(View.VISIBLE);
        }
    }

    public void setListener(SettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // A click that ClickGuard reports as repeated for the same view id is dropped before any
        // navigation, so a double tap cannot open a page twice.
        if (ClickGuard.isRepeatedClick(id)) {
            return;
        }

        if (id == IdRes.linkBack) {
            if (listener != null) {
                listener.onClose();
            }
        } else if (id == IdRes.avatarView || id == IdRes.nameView) {
            // 头像和用户名均可点击
            if (!loggedIn) {
                // 未登录，跳转到登录页面
                SdkPages.openLogin(activity);
                // The login page replaces this screen rather than stacking on it, and the (0, 0)
                // transition switches without animation.
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        } else if (id == IdRes.backView) {
            // Unlike the avatar branch, this opens login without checking loggedIn; updateUi shows
            // this view only when a user is present.
            SdkPages.openLogin(activity);
            activity.finish();
            activity.overridePendingTransition(0, 0);
        } else if (id == IdRes.rowOne) {
            // This guard repeats for the bind, phone, security, delete and logout rows; only the
            // about row works without a user.
            if (!loggedIn) {
                ToastUtils.showToast(activity, getString(StringRes.loginRequired));
                return;
            }
            SdkPages.openBindAccount(activity);
        } else if (id == IdRes.bindPhoneRow) {
            if (!loggedIn) {
                ToastUtils.showToast(activity, getString(StringRes.loginRequired));
                return;
            }
            SdkPages.openLinkPhone(activity);
        } else if (id == IdRes.aboutRow) {
            SdkPages.openAbout(activity);
        } else if (id == IdRes.securityRow) {
            if (!loggedIn) {
                ToastUtils.showToast(activity, getString(StringRes.loginRequired));
                return;
            }
            if (listener != null) {
                listener.onManageSecurity();
            }
        } else if (id == IdRes.deleteRow) {
            // 删除账号
            if (!loggedIn) {
                ToastUtils.showToast(activity, getString(StringRes.loginRequired));
                return;
            }
            // Account deletion goes straight to the SDK rather than through the listener.
            GameSdk.getInstance().deleteAccount(activity);
        } else if (id == IdRes.rowThree) {
            // 退出登录
            if (!loggedIn) {
                ToastUtils.showToast(activity, getString(StringRes.loginRequired));
                return;
            }
            // Logout is left to the host; this fragment does not refresh itself here, and the next
            // resume picks up the new state.
            if (listener != null) {
                listener.onLogout();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the host reference keeps the fragment from calling back into a host it no
        // longer belongs to.
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume lets returning from login, binding or linking pages update
        // the header and rows.
        updateUi();
    }

    private void updateUi() {
        // rowOne and rowTwo are shown or hidden together, and the social login check uses the same
        // key 7 that the linked accounts lookup below uses.
        if (SdkCore.getInstance().isSocialLoginOpen(7)) {
            rowOne.setVisibility(View.VISIBLE);
            rowTwo.setVisibility(View.VISIBLE);
        } else {
            rowOne.setVisibility(View.GONE);
            rowTwo.setVisibility(View.GONE);
        }

        UserInfo currentUser = GameSdk.getInstance().getCurrentUser();
        // A null current user means logged out; everything below branches on this.
        loggedIn = currentUser != null;
        if (loggedIn) {
            avatarView.setImageResource(AvatarResolver.resolve(currentUser.getAvatarType()));
            // Caps are off for the masked user name but turned on for the login prompt in the
            // other branch.
            nameView.setAllCaps(false);
            nameView.setText(CommonUtils.maskAccount(currentUser.getUserName()));
            backView.setVisibility(View.VISIBLE);

            Map<Integer, LinkedAccount> linkedAccounts = GameSdk.getInstance().getLinkedAccounts();
            // 满足 isBindingRequired 或已有绑定账号时，隐藏绑定入口
            if (CommonUtils.isBindingRequired(activity) || linkedAccounts.containsKey(7)) {
                // Example: a user who already has an account linked under key 7 gets the container
                // hidden even when binding is not required.
                accountContainer.setVisibility(View.GONE);
            } else {
                accountContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // Logged out: default avatar, a login prompt in place of the name, and both
            // account-only views hidden.
            avatarView.setImageResource(DrawableRes.defaultAvatar);
            nameView.setAllCaps(true);
            nameView.setText(getString(StringRes.loginPrompt));
            accountContainer.setVisibility(View.GONE);
            backView.setVisibility(View.GONE);
        }

        FloatConfig config = SdkCore.getInstance().getFloatConfig();
        // A null config counts the same as a disabled float menu, so rowThree and rowFour are
        // hidden in both cases.
        if (config != null && config.isFloatMenuEnabled()) {
            rowThree.setVisibility(View.VISIBLE);
            rowFour.setVisibility(View.VISIBLE);
        } else {
            rowThree.setVisibility(View.GONE);
            rowFour.setVisibility(View.GONE);
        }
    }
}
