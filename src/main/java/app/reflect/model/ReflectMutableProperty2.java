package app.reflect.model;

import kotlin.jvm.functions.Function3;

/**
 * Mutable property whose setter also implements Function3 and is a function.
 */
public interface ReflectMutableProperty2
		extends ReflectProperty2, ReflectPropertyBase {
	ReflectMutableProperty2.Setter getSetter();

	interface Setter
			extends ReflectFunctionMarker, Function3 {
	}
}
