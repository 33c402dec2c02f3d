/*
 * Declares an empty abstract class that has no members or behavior of its own.
 */
package com.obreza.sdk.notification;

public abstract class NotificationListenerBase {}
