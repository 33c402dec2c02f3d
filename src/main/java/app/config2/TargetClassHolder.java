package app.config2;

import sdk.core.GooglePlayReviewHelper;

public class TargetClassHolder {
    /**
     * Exposes GooglePlayReviewHelper as a single shared Class reference.
     */
    public static final Class reviewHelperClass = GooglePlayReviewHelper.class;
}
