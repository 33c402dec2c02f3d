package app.reflect.model;

/**
 * Mutable property whose setter also implements x8.n_2 and is a function.
 */
public interface ReflectMutableProperty0
		extends ReflectProperty2, ReflectPropertyBase {
	ReflectMutableProperty0.Setter getSetter();

	interface Setter
			extends ReflectFunctionMarker, x8.n_2 {
	}
}
