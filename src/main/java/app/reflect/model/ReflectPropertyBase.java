/*
 * Base for reflected properties: a Callable with lateinit and const flags, plus a function-typed
 * Getter.
 */
package app.reflect.model;

public interface ReflectPropertyBase
		extends Callable {
	boolean isLateinit();

	boolean isConst();

	interface Getter
			extends ReflectFunction {
	}
}
