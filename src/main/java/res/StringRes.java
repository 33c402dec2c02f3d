/*
 * Each field copies one R.string id under a name the SDK code reads. The text itself lives in the
 * resource files, so wording and translations change there, not here.
 */
package res;

import app.R;

/** String resource ids used by the SDK's settings, payment, sign-in and account screens. */
public final class StringRes {
    /**
     * These are configuration values stored as strings, not screen text: the AppsFlyer dev key,
     * the game-services app id, the platform id and name, the SDK app id, key and configs, and the
     * ThinkingData settings.
     */
    public static final int appsflyer_dev_key = R.string.appsflyer_dev_key;
    public static final int cancellation_message = R.string.cancellation_message;
    public static final int cancellation_title = R.string.cancellation_title;
    public static final int delete_tips_message = R.string.delete_tips_message;
    public static final int delete_tips_title = R.string.delete_tips_title;
    public static final int games_app_id = R.string.games_app_id;
    /**
     * These four use upper-case field names over lower-case resources, e.g. CHECKING_ORDER_TIP is
     * R.string.checking_order_tip; every other field keeps the resource name exactly.
     */
    public static final int CHECKING_ORDER_TIP = R.string.checking_order_tip;
    public static final int LOGIN_REQUIRED_TIP = R.string.login_required_tip;
    public static final int ORDER_CHECK_FAILED = R.string.order_check_failed;
    public static final int PAYMENT_IN_PROGRESS_TIP = R.string.payment_in_progress_tip;
    /**
     * Texts for the last order's states: pending, recovered, still unfinished, or recovery failed.
     * noPurchaseToRecover and orderPending below cover the related cases.
     */
    public static final int lastOrderPending = R.string.lastOrderPending;
    public static final int lastOrderRecoverFailed = R.string.lastOrderRecoverFailed;
    public static final int lastOrderRecovered = R.string.lastOrderRecovered;
    public static final int lastOrderUnfinished = R.string.lastOrderUnfinished;
    public static final int login_cancelled = R.string.login_cancelled;
    public static final int login_failed = R.string.login_failed;
    public static final int network_unavailable = R.string.network_unavailable;
    public static final int noPurchaseToRecover = R.string.noPurchaseToRecover;
    public static final int not_logged_in = R.string.not_logged_in;
    public static final int orderPending = R.string.orderPending;
    public static final int platform_id = R.string.platform_id;
    public static final int platform_name = R.string.platform_name;
    public static final int reset_password_success = R.string.reset_password_success;
    public static final int sdk_app_id = R.string.sdk_app_id;
    public static final int sdk_app_key = R.string.sdk_app_key;
    public static final int sdk_config = R.string.sdk_config;
    public static final int sdk_domain_config = R.string.sdk_domain_config;
    public static final int sdk_domain_detail = R.string.sdk_domain_detail;
    public static final int sdk_init_config = R.string.sdk_init_config;
    public static final int thinking_app_id = R.string.thinking_app_id;
    public static final int thinking_server_url = R.string.thinking_server_url;
}
