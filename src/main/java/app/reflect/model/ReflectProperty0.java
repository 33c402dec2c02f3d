package app.reflect.model;

import kotlin.jvm.functions.Function0;

/**
 * Property read with no receiver; the supertype the mutable variants build on.
 */
public interface ReflectProperty0
		extends ReflectPropertyBase, Function0 {
}
