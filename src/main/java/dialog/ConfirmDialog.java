/*
 * A dialog with a message, an optional title, and OK and Cancel buttons. The texts are kept in
 * fields and copied into the views only by onCreate, which Dialog runs on the first show, so they
 * and the button mode must be set before display is first called. A button click closes the dialog
 * and then reports which button was pressed.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.R;

/**
 * A message with an optional title and a confirm and a cancel button. Either button closes the
 * dialog after telling the listener.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
    private CharSequence title;
    private CharSequence message;
    /**
     * Read by onCreate; display sets it just before show, so it takes effect on the first display
     * call.
     */
    private boolean singleButton;
    private DialogListener listener;

    public interface DialogListener {
        void onConfirm();

        void onCancel();
    }

    public ConfirmDialog(Context context, CharSequence message) {
        this(context, null, message);
    }

    public ConfirmDialog(Context context, CharSequence title, CharSequence message) {
        super(context);
        this.title = title;
        this.message = message;
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }

    public void setListener(DialogListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog; singleButton hides the cancel button.
     */
    public void display(boolean cancelable, boolean singleButton) {
        this.singleButton = singleButton;
        setCancelable(cancelable);
        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because the window's features are fixed once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_dialog);
        TextView titleView = findViewById(R.id.confirm_title);
        titleView.setText(title);
        titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.confirm_message)).setText(message);
        findViewById(R.id.confirm_ok).setOnClickListener(this);
        View cancel = findViewById(R.id.confirm_cancel);
        cancel.setOnClickListener(this);
        cancel.setVisibility(singleButton ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Dismissing first means the dialog is already closed when the listener runs. Closing with
        // the back key or an outside touch bypasses onClick, and then the listener hears nothing.
        dismiss();
        if (listener == null) {
            return;
        }
        if (v.getId() == R.id.confirm_ok) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
