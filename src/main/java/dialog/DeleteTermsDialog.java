/*
 * A ConfirmDialog with a fixed title and text from resources that turns its two buttons into one
 * yes-or-no result.
 */
package dialog;

import android.content.Context;

import app.R;

/**
 * The account-deletion terms: the user agrees or declines.
 */
public class DeleteTermsDialog extends ConfirmDialog {

    public interface Listener {
        /**
         * agreed is true for the confirm button.
         */
        void onDialogResult(boolean agreed);
    }

    public DeleteTermsDialog(Context context) {
        super(context, context.getString(R.string.delete_terms_title), context.getString(R.string.delete_terms_message));
    }

    public void setListener(final Listener listener) {
        // Adapts the boolean listener to the two-method one. The listener is used without a null
        // check, so it must not be null when a button is pressed.
        setListener(new DialogListener() {
            @Override
            public void onConfirm() {
                listener.onDialogResult(true);
            }

            @Override
            public void onCancel() {
                listener.onDialogResult(false);
            }
        });
    }
}
