package app.reflect.model;

import kotlin.jvm.functions.Function2;

/**
 * Mutable property whose setter is also a two-argument Kotlin function.
 */
public interface ReflectMutableProperty2
		extends ReflectProperty1, ReflectPropertyBase {
	ReflectMutableProperty2.Setter getSetter();

	interface Setter
			extends ReflectFunctionMarker, Function2 {
	}
}
