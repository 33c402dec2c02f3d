/*
 * Adds function-only modifier flags to Callable and makes a reflected function a Kotlin Function.
 */
package app.reflect.model;

import kotlin.Function;

public interface ReflectFunction
		extends Callable, Function {
	boolean isInline();

	@Override
	boolean isSuspend();

	boolean isExternal();

	boolean isOperator();

	boolean isInfix();
}
