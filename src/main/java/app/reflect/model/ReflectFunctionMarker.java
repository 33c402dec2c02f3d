/*
 * Adds no members; the property Setter interfaces extend it as their function supertype.
 */
package app.reflect.model;

public interface ReflectFunctionMarker
		extends ReflectFunction {
}
