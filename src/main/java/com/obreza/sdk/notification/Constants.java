package com.obreza.sdk.notification;

/**
 * Intents are matched on these exact strings. Changing a value stops matching alarms that were
 * already scheduled with the old one.
 */
class Constants {
  static final String NOTIFICATION_ACTION_DISMISS = "ACTION_DISMISS";
  static final String NOTIFICATION_ACTION_SNOOZE = "ACTION_SNOOZE";

  /* Intent type of a broadcast that fires a stored alarm */
  static final String ADD_INTENT = "com.sofish.adventurecity.android.Constants.ADD_INTENT";
  /* Extra key holding the id of a dismissed notification */
  static final String DISMISSED_NOTIFICATION_ID = "com.sofish.adventurecity.android.Constants.DISSMISSED_NOTIFICATION_ID";
}
