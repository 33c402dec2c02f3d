/*
 * Describes a reflected type by its annotations, its classifier and its list of type arguments.
 */
package app.reflect.model;

import java.util.List;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;

public interface ReflectType
		extends KAnnotatedElement {
	KClassifier getClassifier();
	List getArguments();
}
