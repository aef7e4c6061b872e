/*
 * Pairs a reflected method with its parameter list and formats both as text.
 */
package unnamed;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MethodInfo {
    public final Method method;
    public final List parameters;

    public MethodInfo(Method method, ArrayList parameters) {
        this.method = method;
        // The unmodifiable list is a view of the passed list, so later changes the caller makes to
        // that list still show through.
        this.parameters = Collections.unmodifiableList(parameters);
    }

    @Override
    public final String toString() {
        Method method = this.method;
        // For example, method run of class a.B with parameters [x] prints "a.B.run() [x]".
        return String.format("%s.%s() %s", method.getDeclaringClass().getName(), method.getName(), this.parameters);
    }
}
