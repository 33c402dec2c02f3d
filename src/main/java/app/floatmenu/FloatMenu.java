/*
 * Manages one floating button per attached Activity: attach inflates it hidden into the content
 * view, show or refresh set its visibility from a FloatConfig, and detach removes it. The Activity
 * is held only weakly, so the click handler does not keep it alive, and a tap after it is gone
 * does nothing.
 */
package app.floatmenu;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.R;
import core.SdkCore;
import model.FloatConfig;
import model.FloatMenuLocation;
import report.SdkPages;

import java.lang.ref.WeakReference;

/**
 * The floating account button on the game's Activity. Tapping it opens the user center; the
 * float config decides whether it shows, the float menu location where.
 */
public class FloatMenu {
    private WeakReference<Activity> activityRef;
    private View button;

    public boolean isAttached() {
        return button != null && button.getParent() != null;
    }

    public void attach(Activity activity) {
        // Detaching first means a second attach never leaves two buttons on screen.
        detach();
        if (activity == null) {
            return;
        }
        activityRef = new WeakReference<>(activity);
        button = LayoutInflater.from(activity).inflate(R.layout.float_menu, null);
        button.setOnClickListener(v -> {
            Activity a = activityRef.get();
            if (a != null) {
                SdkPages.openUserCenter(a);
            }
        });
        // The button starts hidden and appears only when show or refresh sees an enabled config.
        button.setVisibility(View.GONE);
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(button, layoutParams(activity));
    }

    /**
     * Shows the button if the current float config enables it.
     */
    public void show() {
        refresh(SdkCore.getInstance().getFloatConfig());
    }

    public void refresh(FloatConfig config) {
        if (button != null) {
            // A null config counts as disabled. Before attach, or after detach, button is null and
            // nothing changes.
            boolean enabled = config != null && config.isFloatMenuEnabled();
            button.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    public void detach() {
        if (isAttached()) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
        // Cleared even when the button was never in a layout, so isAttached reads false
        // afterwards.
        button = null;
        activityRef = null;
    }

    private static FrameLayout.LayoutParams layoutParams(Activity activity) {
        FloatMenuLocation location = SdkCore.getInstance().getFloatMenuLocation();
        boolean right = location != null && location.isRight();
        float yRatio = location != null ? location.getYRatio() : 0.3f;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | (right ? Gravity.END : Gravity.START));
        // With no location, the button sits at the left, 30 percent down; on a display 2000 pixels
        // high that is a top margin of 600.
        params.topMargin = (int) (activity.getResources().getDisplayMetrics().heightPixels * yRatio);
        return params;
    }
}
