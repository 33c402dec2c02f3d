/*
 * Base page that runs afterInitViews right after the superclass finishes onViewCreated, so
 * subclasses can reach bound views there and read hideSections.
 */
package app.base;

import android.os.Bundle;
import android.view.View;

import app.ui.BaseFragment;

/**
 * A page whose views all click into onClick. afterInitViews runs once the views are bound; by then
 * hideSections holds the host intent's "sf.extra.hide_sections" flag (hide account sections).
 */
public abstract class BasePageFragment extends BaseFragment implements View.OnClickListener {
    protected boolean hideSections;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterInitViews(view);
    }

    /**
     * Overrides that do not call super leave hideSections at false.
     */
    protected void afterInitViews(View contentView) {
        hideSections = activity.getIntent().getBooleanExtra("sf.extra.hide_sections", false);
    }
}
