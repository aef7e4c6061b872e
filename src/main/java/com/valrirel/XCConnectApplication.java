package com.valrirel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;

import unnamed.NightModeSetter;
import unnamed.LazyMode;
import unnamed.DispatchersIo;
import unnamed.Async;
import unnamed.DispatchersMain;
import unnamed.ThemeMode;
import unnamed.Lazies;
import unnamed.ViewModelLazyInit;
import unnamed.ProviderFlags;
import unnamed.Dispatchers2;
import unnamed.StartupCoroutine;
import unnamed.CoroutineLauncher;
import unnamed.ContextKey2;
import unnamed.KoinBuilder;
import unnamed.AlreadyStartedException;
import unnamed.LazyValue;

public final class XCConnectApplication extends Application {
    @Override
    public final void onCreate() {
        try {
            super.onCreate();

            SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String themeName = "system";
            // Any stored key matching no ThemeMode falls back to SYSTEM below.
            String stored = prefs.getString("theme_mode", "system");
            if (stored != null) {
                themeName = stored;
            }
            ThemeMode mode = null;
            Iterator iterator = ThemeMode.entries.iterator();
            while (iterator.hasNext()) {
                ThemeMode candidate = (ThemeMode) iterator.next();
                if (candidate.key.equals(themeName)) {
                    mode = candidate;
                    break;
                }
            }
            NightModeSetter.setNightMode((mode != null ? mode : ThemeMode.SYSTEM).nightMode);

            // Start Koin; only one application may be started
            ProviderFlags koinSetup = new ProviderFlags(this, (byte) 10);
            // The check and the assignment share one lock, so two concurrent starts cannot both
            // pass. The second one throws AlreadyStartedException.
            synchronized (ContextKey2.lock) {
                KoinBuilder builder = new KoinBuilder();
                if (ContextKey2.koin != null) {
                    throw new AlreadyStartedException("A Koin Application has already been started");
                }
                // The instance is published before modules load and start. If setup then throws,
                // it stays set and any later start attempt throws.
                ContextKey2.koin = builder.koin;
                koinSetup.invoke(builder);
                builder.koin.start();
            }

            final LazyValue dataLazy = Lazies.lazy(LazyMode.SYNCHRONIZED, new ViewModelLazyInit(this, (byte) 5));
            Dispatchers2 ioDispatcher = DispatchersIo.instance;
            // The startup coroutine runs on the main dispatcher and receives the lazy value
            // unresolved.
            CoroutineLauncher.launch(Async.scope(DispatchersMain.instance), null, new StartupCoroutine(dataLazy, null), 3);
        } catch (Throwable thrown) {
            // The original throwable propagates unchanged, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so checked exceptions pass through without a
        // throws clause.
        throw (T) thrown;
    }

}
