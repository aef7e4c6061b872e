/*
 * Resolves a class by reflectively calling a stored method on a stored target, with that class as
 * the sole argument, after the base class validates it.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker extends TransactionHelper {
    public final Method method;
    public final Object target;

    public MethodInvoker(Method method, Object target) {
        this.method = method;
        this.target = target;
    }

    @Override // unnamed.TransactionHelper
    public final Object resolve(Class cls) throws IllegalAccessException, InvocationTargetException {
        TransactionHelper.validate(cls);
        // Reflection failures reach the caller as IllegalAccessException or
        // InvocationTargetException.
        return this.method.invoke(this.target, new Object[]{cls});
    }
}
