/*
 * Shows a welcome line with the current user's name over the given Activity's content, placed at
 * the top centre, and removes it again after SHOW_MS. show always calls dismiss first, so calling
 * it twice restarts the timer instead of stacking two banners. dismiss may be called at any time
 * and does nothing when the banner is not shown.
 */
package com.sf.sdk.ui.widget.floating;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.R;
import model.UserInfo;
import sdk.core.GameSdk;

/**
 * The welcome banner shown at the top of the game's Activity after a login; it hides itself
 * after three seconds.
 */
public class FloatLoginView extends FrameLayout {
    private static final long SHOW_MS = 3000;
    private final TextView textView;
    /**
     * Kept as one instance so that removeCallbacks in dismiss cancels exactly the timer that show
     * posted.
     */
    private final Runnable hideTask = this::dismiss;

    public FloatLoginView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.float_login_view, this, true);
        textView = findViewById(R.id.float_login_text);
    }

    public void show(Activity activity) {
        // Detaching first also keeps addView from throwing because this view already has a parent.
        dismiss();
        UserInfo user = GameSdk.getInstance().getCurrentUser();
        String name = user != null ? user.getUserName() : "";
        textView.setText(getContext().getString(R.string.float_login_welcome, name));
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        postDelayed(hideTask, SHOW_MS);
    }

    public void dismiss() {
        removeCallbacks(hideTask);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
