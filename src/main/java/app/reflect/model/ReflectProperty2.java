package app.reflect.model;

import kotlin.jvm.functions.Function2;

/**
 * Property read with two receivers; the supertype the mutable variants build on.
 */
public interface ReflectProperty2
		extends ReflectPropertyBase, Function2 {
}
