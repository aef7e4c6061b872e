/*
 * Runnable for a toolbar action. Kind 0 collapses the action view of the current item held in
 * toolbar.w0. Any other kind calls toolbar.m().
 */
package unnamed;

import androidx.appcompat.widget.Toolbar;

public final class ToolbarCollapseTask implements Runnable {
    public final byte kind;
    public final Toolbar toolbar;

    public ToolbarCollapseTask(Toolbar toolbar, byte kind) {
        this.kind = kind;
        this.toolbar = toolbar;
    }

    @Override // java.lang.Runnable
    public final void run() {
        ExpandableMenuItem menuItem = null;
        switch (this.kind) {
            case 0:
                Toolbar toolbar = this.toolbar;
                ExpandedItemHolder holder = toolbar.w0;
                // A missing holder and a holder with no current item both end the task without
                // effect.
                if (holder == null) {
                    menuItem = null;
                } else {
                    menuItem = holder.currentItem;
                }
                if (menuItem != null) {
                    menuItem.collapseActionView();
                    return;
                }
                return;
            default:
                this.toolbar.m();
                return;
        }
    }
}
