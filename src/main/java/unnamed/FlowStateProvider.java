/*
 * An action whose result depends on kind: kind 0 makes a StateObserver, adds it to the registry of
 * the UpdateChecker from the dialog's checkerLazy and returns it; any other kind returns a new
 * UpdateChecker around a DialogAction of code 16.
 */
package unnamed;

public final class FlowStateProvider implements Action {

    public final AppDialog host;
    public final byte kind;

    public FlowStateProvider(AppDialog dialog, byte kind) {
        this.kind = kind;
        this.host = dialog;
    }

    @Override
    public final Object invoke() {
        byte kind = this.kind;
        AppDialog dialog = this.host;
        switch (kind) {
            case 0:
                StateObserver observer = new StateObserver();
                ((UpdateChecker) dialog.checkerLazy.getValue()).getRegistry().observers.add(observer);
                return observer;
            default:
                return new UpdateChecker(new DialogAction(dialog, (byte) 16));
        }
    }
}
