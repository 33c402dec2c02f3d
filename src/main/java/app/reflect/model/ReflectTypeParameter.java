/*
 * Describes a type parameter as a classifier with a name and a variance.
 */
package app.reflect.model;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KVariance;

public interface ReflectTypeParameter extends KClassifier {
	String getName();

	KVariance getVariance();
}
