/*
 * Lets a page close its screen without knowing the Activity class.
 */
package app.ui;

/**
 * The Activity hosting an SDK page; the page asks it to close.
 */
public interface ContactHost {

    void onClose();
}
