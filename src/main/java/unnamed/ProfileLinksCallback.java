package unnamed;

import com.valrirel.MainActivity;

import java.util.List;

/**
 * Kind 0 splits diverged files and passes the outcome to handler kind 6. Any other kind uploads
 * the links from the view model and reports back through handler kind 7.
 */
public final class ProfileLinksCallback implements Action {

    public final List links;
    public final MainActivity activity;
    public final byte kind;

    public ProfileLinksCallback(MainActivity act, List files, byte k) {
        this.kind = k;
        this.activity = act;
        this.links = files;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        UnitValue unit = UnitValue.INSTANCE;
        MainActivity activity = this.activity;

        switch (kind) {
            case 0: {
                int i = MainActivity.INITIAL_VALUE;
                MainActivityActionHandler cb = new MainActivityActionHandler(activity, (byte) 6);

                // Both kinds hand the same links list to later steps; the list is not copied here.
                activity.splitDivergedFiles(links, false, cb);
                return unit;
            }
            default: {
                int i = MainActivity.INITIAL_VALUE;
                FileSearchViewModel viewModel = activity.getViewModel();
                MainActivityActionHandler callback = new MainActivityActionHandler(activity, (byte) 7);
                CoroutineLauncher.launch(
                        ViewModelScopes.scopeOf(viewModel), viewModel.dispatcher,
                        new UploadLinkCoroutine(callback, viewModel, links, null, (byte) 10), 2);

                return unit;
            }
        }
    }
}
