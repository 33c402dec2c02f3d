package app.reflect.model;

/**
 * A class seen as a named, annotated classifier, with its simple name available.
 */
public interface ReflectClass
		extends ReflectNamed, ReflectAnnotated, ReflectClassifier {
	String getSimpleName();
}
