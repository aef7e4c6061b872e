/*
 * Runs as a Robolectric lifecycle plugin before each test's application state is set up, clearing
 * two pieces of process-wide state in turn.
 */
package com.valrirel;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

import org.koin.core.context.GlobalContext;
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: Robolectric creates the application anew for every test in one process, while
 * Koin's global context would outlive it; stopping it first lets each test's application start
 * Koin as a device start would. FileProvider likewise keeps the roots it read (the cache folder
 * of the first test's application) in a static map; it is emptied so each test's own folders count.
 */
public final class KoinReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        GlobalContext.INSTANCE.stopKoin();
        try {
            // The private static field is read by reflection, hence get(null); if it is absent,
            // setup fails with IllegalStateException rather than going on with stale roots.
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
