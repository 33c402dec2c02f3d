/*
 * Static helpers shared by form screens: regex checks on text fields that toast a message on
 * rejection, a fragment lookup-or-instantiate, an activity launch that picks a launcher by
 * activity type, and fragment display keyed by tag. The validators return true when the input is
 * rejected, so callers stop on true. showFragment passes the fragment's canonical class name to
 * replaceFragment as its tag. findOrCreateFragment therefore finds that same fragment again only
 * when it is given that name as key.
 */
package login.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sf.sdk.ui.base.BaseActivity;

import java.util.List;
import java.util.regex.Pattern;

import util.ToastUtils;
import launcher.ActivityLauncher;
import launcher.FragmentActivityLauncher;
import res.AnimRes;

/**
 * 表单界面辅助类，提供普通类型表单的公共方法
 */
public class FormFragmentHelper {
    /**
     * Accepts 6 to 20 ASCII letters or digits and nothing else: "abc123" passes, while "abc12" and
     * "abc_123" fail.
     */
    private static final Pattern accountPattern = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    /**
     * Same rule as the account pattern, so a password containing symbols or spaces is rejected.
     */
    private static final Pattern passwordPattern = Pattern.compile("^[A-Za-z0-9]{6,20}$");

    private static final Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._-]+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$");

    /**
     * Returns the fragment already registered under key, else a new instance from the no-argument
     * constructor; a new instance is not added to the manager here.
     */
    public static Fragment findOrCreateFragment(Class<? extends Fragment> tClass, FragmentActivity activity, String key) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(key);
        if (fragment == null) {
            try {
                fragment = tClass.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return fragment;
    }

    public static void startActivityCompat(Activity activity, Intent intent, int requestCode) {
        // A FragmentActivity goes through its own launcher; any other Activity uses the plain one
        // with the same request code.
        if (activity instanceof FragmentActivity){
            FragmentActivityLauncher.start((FragmentActivity) activity, intent, requestCode);
        } else {
            ActivityLauncher.start(activity, intent, requestCode);
        }
    }

    /**
     * 显示指定的{@link Fragment}，显示前会从activity的{@link FragmentManager} 判断该{@link Fragment}是否已经添加过，防止重复添加
     *
     * @param activity 主{@link Activity}
     * @param fragment 要加载的{@link Fragment}
     */
    public static void showFragment(BaseActivity activity, Fragment fragment) {
        replaceFragment(activity, fragment, fragment.getClass().getCanonicalName());
    }

    public static boolean validateAccount(Activity activity, TextView accountView, String message) {
        CharSequence account = accountView.getText();
        if (!accountPattern.matcher(account).matches()) {
            ToastUtils.showToast(activity, message);
            return true;
        }
        return false;
    }

    public static boolean validateEmail(Activity activity, TextView emailView, String message) {
        CharSequence email = emailView.getText();
        if (!emailPattern.matcher(email).matches()) {
            ToastUtils.showToast(activity, message);
            return true;
        }
        return false;
    }

    public static boolean checkNotEmpty(Activity activity, TextView textView, String message) {
        // A missing view counts as empty but shows no toast.
        if (textView == null) return true;
        CharSequence content = textView.getText();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showToast(activity, message);
            return true;
        }
        return false;
    }

    public static boolean validatePassword(Activity activity, TextView passwordView, String message) {
        CharSequence password = passwordView.getText();
        if (!passwordPattern.matcher(password).matches()) {
            ToastUtils.showToast(activity, message);
            return true;
        }
        return false;
    }

    // 已添加过则回退到该Fragment，否则添加并隐藏当前最上层的Fragment
    public static void replaceFragment(BaseActivity activity, Fragment fragment, String tag) {
        try {
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            Fragment existed = fragmentManager.findFragmentByTag(tag);
            // When the same instance is already under this tag, entries above it are popped and
            // its own is kept; the transaction is committed only if the fragment must be re-shown.
            if (existed == fragment) {
                fragmentManager.popBackStack(tag, 0);
                if (fragment.isHidden()) {
                    transaction.show(fragment).commit();
                }
            } else {
                List<Fragment> fragments = fragmentManager.getFragments();
                // Animations are set only when something is already on screen, so the first
                // fragment appears without them.
                if (fragments.size() != 0) {
                    transaction.setCustomAnimations(AnimRes.enter, AnimRes.exit, AnimRes.popEnter, AnimRes.popExit);
                }
                transaction.add(activity.getContainerId(), fragment, tag);
                // The topmost fragment is hidden and the step is pushed under the tag, so back
                // restores it; the first fragment gets no back-stack entry.
                if (fragments.size() != 0) {
                    transaction.hide(fragments.get(fragments.size() - 1)).addToBackStack(tag);
                }
                transaction.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
