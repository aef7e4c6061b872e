/*
 * Builds the process-wide main coroutine dispatcher once, during static initialization. It reads
 * the fast service loader property, then takes the first factory from a one-element factory list.
 * If the Android main looper exists, it wraps that looper in an asynchronous Handler for a
 * LooperDispatcher.
 */
package unnamed;

import android.os.Looper;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

public abstract class MainDispatcherLoader {
    public static final LooperDispatcher mainDispatcher;

    static {
        Object factory = null;
        String property = null;
        try {
            // A security manager that refuses the read leaves property null.
            property = System.getProperty("kotlinx.coroutines.fast.service.loader");
        } catch (SecurityException e) {
        }
        if (property != null) {
            // The flag is parsed but its value is not used.
            Boolean.parseBoolean(property);
        }
        Iterator iterator;
        try {
            iterator = Arrays.asList(new DispatcherFactory[]{new DispatcherFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
        IteratorSequence sequence = new IteratorSequence(iterator, (byte) 0);
        Iterator factories = SequenceUtils.toList(new OnceSequence(sequence)).iterator();
        // The first factory wins; any further ones are consumed and ignored.
        if (factories.hasNext()) {
            factory = factories.next();
            if (factories.hasNext()) {
                do {
                    factories.next();
                } while (factories.hasNext());
            }
        }
        LooperDispatcher dispatcher = null;
        if (factory != null) {
            Looper mainLooper = Looper.getMainLooper();
            if (mainLooper != null) {
                dispatcher = new LooperDispatcher(Handlers.createAsync(mainLooper), false);
            } else {
                // On either error path, mainDispatcher stays null unless Errors.illegalState
                // throws.
                Errors.illegalState("The main looper is not available");
            }
        } else {
            Errors.illegalState("Module with the Main dispatcher is missing. Add dependency providing the Main dispatcher, e.g. 'kotlinx-coroutines-android' and ensure it has the same version as 'kotlinx-coroutines-core'");
        }
        mainDispatcher = dispatcher;
    }
}
