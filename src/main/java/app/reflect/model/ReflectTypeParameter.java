package app.reflect.model;

/**
 * Classifier for a type parameter, exposing its name and declared variance.
 */
public interface ReflectTypeParameter extends ReflectClassifier {
	String getName();

	ReflectVariance getVariance();
}
