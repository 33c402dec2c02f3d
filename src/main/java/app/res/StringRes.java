/*
 * Gathers string resource ids under one class, so callers name a text by a constant here instead
 * of reaching into R.string. Each field only copies the matching R.string id and holds no text
 * itself, so it must be resolved against a Context's resources before display. Renaming or
 * removing a string resource breaks compilation in this class first, which shows every place a
 * text is referenced.
 */
package app.res;

import app.R;

/** String resource ids used by GameSdk and the account fragments. */
public final class StringRes {
    /**
     * Upper-case fields carry status and error texts, and each equals the R.string id of the same
     * name written in lower case; for example, PAY_DISABLED is R.string.pay_disabled. Keep that
     * pairing when adding one, so a search for either name finds the other.
     */
    public static final int COMMUNITY_UNAVAILABLE = R.string.community_unavailable;
    public static final int DELETE_ACCOUNT_MESSAGE = R.string.delete_account_message;
    public static final int DELETE_ACCOUNT_TITLE = R.string.delete_account_title;
    /**
     * The number in these names is copied from the resource name as it stands; nothing in this
     * class ties it to any code value, so check the callers before reusing one for another
     * message.
     */
    public static final int ERROR_1018 = R.string.error_1018;
    public static final int ERROR_1019 = R.string.error_1019;
    public static final int ERROR_1020 = R.string.error_1020;
    public static final int INIT_FAILED_PREFIX = R.string.init_failed_prefix;
    public static final int INVALID_SUBMIT_PARAMS = R.string.invalid_submit_params;
    public static final int LOGIN_IN_PROGRESS = R.string.login_in_progress;
    public static final int NETWORK_UNAVAILABLE = R.string.network_unavailable;
    public static final int PAY_DISABLED = R.string.pay_disabled;
    public static final int PROTOCOL_NOT_ACCEPTED = R.string.protocol_not_accepted;
    public static final int REFUND_SUCCESS_MESSAGE = R.string.refund_success_message;
    public static final int SDK_NOT_INITIALIZED = R.string.sdk_not_initialized;
    public static final int SWITCH_ACCOUNT_WARNING = R.string.switch_account_warning;
    public static final int USER_NOT_LOGGED_IN = R.string.user_not_logged_in;
    public static final int VERIFY_DIALOG_MESSAGE = R.string.verify_dialog_message;
    public static final int VERIFY_DIALOG_TITLE = R.string.verify_dialog_title;
    /**
     * Camel-case fields match their R.string names exactly, letter for letter, so accountEmpty is
     * R.string.accountEmpty.
     */
    public static final int accountEmpty = R.string.accountEmpty;
    public static final int accountInvalid = R.string.accountInvalid;
    public static final int agreeFirstMessage = R.string.agreeFirstMessage;
    public static final int agreementPhrase = R.string.agreementPhrase;
    public static final int agreementTemplate = R.string.agreementTemplate;
    public static final int contactHint = R.string.contactHint;
    public static final int linkBoundError = R.string.linkBoundError;
    public static final int linkButtonText = R.string.linkButtonText;
    public static final int linkConfirmMessage = R.string.linkConfirmMessage;
    public static final int linkedAccountFormat = R.string.linkedAccountFormat;
    public static final int loggedInAs = R.string.loggedInAs;
    public static final int loginPrompt = R.string.loginPrompt;
    public static final int loginRequired = R.string.loginRequired;
    public static final int passwordEmpty = R.string.passwordEmpty;
    public static final int passwordInvalid = R.string.passwordInvalid;
    public static final int privacyPolicy = R.string.privacyPolicy;
    public static final int registerButtonText = R.string.registerButtonText;
    public static final int termsOfService = R.string.termsOfService;
}
