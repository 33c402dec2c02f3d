/*
 * Describes a reflected class as an annotated classifier and declaration container with a simple
 * name.
 */
package app.reflect.model;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;
import kotlin.reflect.KDeclarationContainer;

public interface ReflectClass
		extends KDeclarationContainer, KAnnotatedElement, KClassifier {
	String getSimpleName();
}
