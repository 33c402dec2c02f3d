/*
 * Extends ReflectProperty1 with a setter, which is a reflected function also usable as a
 * Function2.
 */
package app.reflect.model;

import kotlin.jvm.functions.Function2;

public interface ReflectMutableProperty1
		extends ReflectProperty1, ReflectPropertyBase {
	ReflectMutableProperty1.Setter getSetter();

	interface Setter
			extends ReflectFunctionMarker, Function2 {
	}
}
