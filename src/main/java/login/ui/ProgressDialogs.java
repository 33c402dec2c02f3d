/*
 * Shows and hides the loading dialog used around account requests, catching and printing
 * exceptions from the dialog so that callers carry on.
 */
package login.ui;

import android.app.Activity;
import android.content.Context;

import dialog.LoadingDialog;

/**
 * 加载中等待提示框的静态工具类。
 */
public class ProgressDialogs {

    /**
     * 如果处于显示状态，显示加载中等待提示框。
     *
     * @param context 上下文。
     * @param show    是否显示。
     * @return 返回等待提示框实例。
     */
    public static LoadingDialog showLoadingDialog(Context context, boolean show) {
        LoadingDialog dialog = null;
        // A non-Activity context, show set to false or a failed show all return null, which
        // dismissLoadingDialog accepts.
        if (show && context instanceof Activity) {
            try {
                dialog = new LoadingDialog(context);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dialog;
    }

    /**
     * 隐藏等待提示框。
     *
     * @param dialog 等待提示框。
     */
    public static void dismissLoadingDialog(LoadingDialog dialog) {
        try {
            // A dialog that is no longer showing is left alone.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
