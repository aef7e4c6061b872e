/*
 * Answers the conflict dialog for the file at the head of a sync batch. Each kind either opens the
 * diff screen or edits the batch's pending and resolved lists. Every kind then calls
 * processPendingBatch, which works from whatever pending now holds.
 */
package unnamed;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * The batch conflict dialog's buttons for its head file. Kind 0 (compare): the diff screen opens
 * and the dialog is shown again for the same file. Kind 1 (keep): the file goes ahead with the
 * others. Kind 2 (skip): the file is left out. Either decision moves on to the next pending file.
 */
public final class PendingBatchCallback implements Function0<Unit> {
    public final SyncBatch batch;
    public final FileItem head;
    public final MainActivity activity;
    public final byte kind;

    /**
     * With no kind given, the callback compares (kind 0).
     */
    public PendingBatchCallback(MainActivity activity, FileItem head, SyncBatch batch) {
        this(batch, head, activity, (byte) 0);
    }

    public PendingBatchCallback(SyncBatch batch, FileItem head, MainActivity activity, byte kind) {
        this.batch = batch;
        this.head = head;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 0:
                MainActivity.openDiffScreen(this.activity, this.head, this.batch.isDownload, null, UploadSource.NONE, 0);
                break;
            case 1:
                // Taken out of pending before processPendingBatch runs, so the next call sees the
                // next file; remove drops the first equal entry only.
                this.batch.pending.remove(this.head);
                this.batch.resolved.add(this.head);
                break;
            // Kind 2 and any other kind skip the file.
            default:
                this.batch.pending.remove(this.head);
                break;
        }
        this.activity.processPendingBatch();
        return Unit.INSTANCE;
    }
}
