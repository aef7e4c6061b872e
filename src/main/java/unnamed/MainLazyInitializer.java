/*
 * Supplies the main screen's lazily created objects from the activity's Koin scope. Each instance
 * is invoked for one lazy value, chosen by its kind byte.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;

/** The main screen's lazy values: kind 0 the session (PreferencesHolder), kind 1 its view model. */
public final class MainLazyInitializer implements Function0<Object> {
    public final MainActivity activity;
    public final byte kind;

    public MainLazyInitializer(MainActivity activity, byte kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0:
                return KoinScopes.koinScope(activity).get(JvmClassMappingKt.getKotlinClass(PreferencesHolder.class), null, null);
            // Every kind except 0 lands here; the view model is created through the screen's
            // ViewModelStore, so the same instance is returned across recreation.
            default:
                return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), activity.getViewModelStore(),
                        activity.getDefaultViewModelCreationExtras(), null, KoinScopes.koinScope(activity), null);
        }
    }
}
