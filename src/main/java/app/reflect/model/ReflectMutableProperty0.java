/*
 * Extends ReflectProperty0 with a setter, which is a reflected function also usable as a
 * Function1.
 */
package app.reflect.model;

import kotlin.jvm.functions.Function1;

public interface ReflectMutableProperty0
		extends ReflectProperty0, ReflectPropertyBase {
	ReflectMutableProperty0.Setter getSetter();

	interface Setter
			extends ReflectFunctionMarker, Function1 {
	}
}
