/*
 * Plain holder with no behaviour: the four fields are fixed at construction, but the two lists and
 * the callback are raw types, so their element and argument types are not checked here.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.jvm.functions.Function1;

/**
 * Diverged files waiting for a decision one by one (pending), the files to go ahead with
 * (resolved), the direction, and what runs with the resolved list once nothing is pending.
 */
public final class SyncBatch {
    public final ArrayList pending;
    public final ArrayList resolved;
    public final boolean isDownload;
    public final Function1 callback;

    public SyncBatch(ArrayList pending, ArrayList resolved, boolean isDownload, Function1 callback) {
        this.pending = pending;
        this.resolved = resolved;
        this.isDownload = isDownload;
        this.callback = callback;
    }
}
