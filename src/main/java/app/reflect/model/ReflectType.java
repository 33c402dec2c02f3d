package app.reflect.model;

import java.util.List;

/**
 * A type use, made of its classifier and an untyped list of arguments.
 */
public interface ReflectType
		extends ReflectAnnotated {
	ReflectClassifier getClassifier();
	List getArguments();
}
