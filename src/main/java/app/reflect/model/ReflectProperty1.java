/*
 * A property usable as a Function1, whose getter is also a Function1, plus a delegate lookup for
 * one object.
 */
package app.reflect.model;

import kotlin.jvm.functions.Function1;

public interface ReflectProperty1
		extends ReflectPropertyBase, Function1 {
	ReflectProperty1.Getter getGetter();

	Object getDelegate(Object o);

	interface Getter
			extends ReflectPropertyBase.Getter, Function1 {
	}
}
