/*
 * Runs one of two profile-link steps for MainActivity, chosen by kind. Kind 0 hands the links to
 * splitDivergedFiles with false and a kind 6 MainActivityActionHandler; any other kind launches an
 * UploadLinkCoroutine on the view model's dispatcher that reports to a kind 7 handler.
 */
package unnamed;

import com.valrirel.MainActivity;

import java.util.List;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ProfileLinksCallback implements Function0<Unit> {

    public final List links;
    public final MainActivity activity;
    public final byte kind;

    public ProfileLinksCallback(MainActivity activity, List links, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.links = links;
    }

    @Override
    public final Unit invoke() {
        byte kind = this.kind;
        Unit unit = Unit.INSTANCE;
        MainActivity activity = this.activity;

        switch (kind) {
            case 0: {
                MainActivityActionHandler callback = new MainActivityActionHandler(activity, (byte) 6);

                activity.splitDivergedFiles(links, false, callback);
                return unit;
            }
            default: {
                FileSearchViewModel viewModel = activity.getViewModel();
                MainActivityActionHandler callback = new MainActivityActionHandler(activity, (byte) 7);
                // The coroutine runs in the view model scope, so it is cancelled when the view
                // model is cleared rather than with the activity.
                BuildersKt.launch(
                        ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                        new UploadLinkCoroutine(callback, viewModel, links, null, (byte) 10));

                return unit;
            }
        }
    }
}
