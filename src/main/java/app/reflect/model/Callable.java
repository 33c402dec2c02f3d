/*
 * Declares a reflective callable: its return type, type parameters and parameters, invocation by
 * positional arguments or an argument map, visibility and modifier flags.
 */
package app.reflect.model;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KVisibility;

public interface Callable
		extends KAnnotatedElement {
	ReflectType getReturnType();

	List getTypeParameters();

	List getParameters();

	Object call(Object... items);

	Object callBy(Map args);

	KVisibility getVisibility();

	boolean isFinal();

	boolean isOpen();

	boolean isAbstract();

	boolean isSuspend();
}
