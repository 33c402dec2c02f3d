package app.reflect.model;

/**
 * Function view that adds inline, external, operator and infix flags, and redeclares isSuspend.
 */
public interface ReflectFunction
		extends Callable, p8.c_2 {
	boolean isInline();

	@Override
	boolean isSuspend();

	boolean isExternal();

	boolean isOperator();

	boolean isInfix();
}
