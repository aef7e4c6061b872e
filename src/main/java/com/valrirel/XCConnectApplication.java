/*
 * Sets up the application at process start. It reads the stored theme key, applies the matching
 * night mode and falls back to SYSTEM when the key is unknown. It then starts Koin and launches
 * StartupCoroutine in a new main-thread scope. Any throwable from these steps is rethrown
 * unchanged through sneakyThrow.
 */
package com.valrirel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import androidx.appcompat.app.AppCompatDelegate;
import kotlin.LazyThreadSafetyMode;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.CoroutineScopeKt;
import unnamed.ThemeMode;
import kotlin.LazyKt;
import unnamed.ViewModelLazyInit;
import unnamed.ProviderFlags;
import unnamed.StartupCoroutine;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlin.coroutines.EmptyCoroutineContext;
import org.koin.core.context.GlobalContext;
import kotlin.Lazy;

public final class XCConnectApplication extends Application {
    @Override
    public final void onCreate() {
        try {
            super.onCreate();

            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String themeName = "system";
            // A null result still falls back to "system".
            String stored = prefs.getString("theme_mode", "system");
            if (stored != null) {
                themeName = stored;
            }
            ThemeMode mode = null;
            Iterator iterator = ThemeMode.entries.iterator();
            while (iterator.hasNext()) {
                ThemeMode candidate = (ThemeMode) iterator.next();
                // Matches on the enum's key; if no entry matches, mode stays null and SYSTEM is
                // used below.
                if (candidate.key.equals(themeName)) {
                    mode = candidate;
                    break;
                }
            }
            AppCompatDelegate.setDefaultNightMode((mode != null ? mode : ThemeMode.SYSTEM).nightMode);

            // Start Koin; only one application may be started
            ProviderFlags koinSetup = new ProviderFlags(this, (byte) 10);
            // GlobalContext checks and registers under one lock, so two concurrent starts cannot
            // both pass. The second one throws KoinApplicationAlreadyStartedException.
            GlobalContext.INSTANCE.startKoin(koinSetup);

            // The value is not built here but on its first read, which can happen only after
            // startKoin has returned.
            final Lazy cleanerLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ViewModelLazyInit(this, (byte) 5));
            // The scope is created here and not stored, so nothing in this class cancels the
            // coroutine.
            BuildersKt.launch(CoroutineScopeKt.CoroutineScope(Dispatchers.getMain()), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StartupCoroutine(cleanerLazy, null));
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so the outer throw is never reached; it only ends the
            // catch block.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked at runtime, so the original throwable propagates unchanged.
        throw (T) thrown;
    }

}
