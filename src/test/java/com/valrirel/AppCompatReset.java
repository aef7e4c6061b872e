/*
 * Clears AppCompat's static set of activity delegates before each test's application state is set
 * up. It reads the set's private field through reflection.
 */
package com.valrirel;

import androidx.appcompat.app.AppCompatDelegate;

import java.lang.reflect.Field;
import java.util.Collection;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Test support: AppCompat keeps the delegates of live activities in a static set, and
 * setDefaultNightMode recreates them all; activities of earlier tests in the same process would be
 * recreated too. Each test starts with the set empty, as a fresh process does.
 */
public final class AppCompatReset implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            // sActivityDelegates is a private static field of AppCompatDelegate, so it is reached
            // through reflection. The get(null) call reads the static value.
            Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
            delegates.setAccessible(true);
            ((Collection<?>) delegates.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field stops setup with an exception instead of letting
            // tests run on a set that was not cleared.
            throw new IllegalStateException(e);
        }
    }
}
