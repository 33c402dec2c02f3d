/*
 * Declares an empty abstract result type with no fields or methods.
 */
package com.obreza.sdk;

public abstract class AbstractSdkResult {
}
