/*
 * Declares one asynchronous request taking a parameter map, a success callback and a failure
 * callback, in Kotlin coroutine continuation form.
 */
package app.config;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface AsyncRequester {
    Object request(Map params, Function2 onSuccess, Function2 onFail, Continuation continuation);
}
