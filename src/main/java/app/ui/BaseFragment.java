/*
 * Base class for the SDK's fragment pages. The lifecycle runs in this order: onAttach stores the
 * host Activity, onCreateView inflates the subclass's layout, and onViewCreated hands the new view
 * to initViews. A host calls setListener to give the page a ContactHost to close it through.
 * Loading calls go to the host only when the host is a BaseActivity.
 */
package app.ui;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.sf.sdk.ui.base.BaseActivity;

/**
 * An SDK page: inflates getLayoutId, then initViews binds it. Loading is shown by the hosting
 * {@link BaseActivity}.
 */
public abstract class BaseFragment extends Fragment {
    /**
     * The host, set from onAttach.
     */
    protected FragmentActivity activity;
    /**
     * Stays null until setListener is called, so a subclass must not call onClose on it before the
     * host has set it.
     */
    protected ContactHost contactHost;

    protected abstract int getLayoutId();

    protected abstract void initViews(View root);

    public void setListener(ContactHost contactHost) {
        this.contactHost = contactHost;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException when the host is not a FragmentActivity, so these
        // pages must live in one.
        activity = (FragmentActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, so subclasses can look up their child views in root.
        initViews(view);
    }

    public void showLoading() {
        // Also false while activity is null before attach, so showing loading then does nothing
        // rather than throwing.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).showLoading();
        }
    }

    public void hideLoading() {
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).hideLoading();
        }
    }

    /**
     * Underlines a text view so it reads as a link.
     */
    protected void showFormLink(TextView view) {
        // OR-ing in the underline keeps any paint flags already set on the view.
        view.getPaint().setFlags(view.getPaint().getFlags() | Paint.UNDERLINE_TEXT_FLAG);
        view.getPaint().setAntiAlias(true);
    }
}
