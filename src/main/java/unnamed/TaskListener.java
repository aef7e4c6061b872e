/*
 * Capture callback whose behavior is chosen by kind, with target cast to suit that kind. Kind 1
 * records each started result in a ResultMatcher, and kind 2 repeats the start to every listener
 * of each pending capture in a CaptureGroup. Kind 0 reacts to onStopped by posting a DispatchTask
 * to the main executor. Other pairings of kind and callback do nothing.
 */
package unnamed;

import java.util.HashSet;
import java.util.List;

public final class TaskListener extends CaptureListener {

    public final byte kind;
	public final Object target;

    public TaskListener(Object target, byte kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onCaptureStarted(int captureId, ImageMetadata result) {
        switch (this.kind) {
        case 1:
            ResultMatcher owner = (ResultMatcher) this.target;
            // The matcher's lock guards pendingResults and matching, and a closed matcher drops
            // the result.
            synchronized (owner.lock) {
                if (!owner.closed) {
                    owner.pendingResults.put(result.getKey(), new ResultInfo(result));
                    owner.matchResults();
                }
            }
            break;
        case 2:
            for (PendingCapture pendingCapture : (HashSet<PendingCapture>) ((CaptureGroup) this.target).captures) {
                for (CaptureListener listener : (List<CaptureListener>) pendingCapture.settings.config.listeners) {
                    listener.onCaptureStarted(
                            captureId,
                            new TaggedMetadata(
                                    result,
                                    pendingCapture.settings.config.tag,
                                    -1L));
                }
            }
            break;
        }
    }

    @Override
    public void onStopped(int captureId) {
        switch (this.kind) {
        case 0:
            GeneralUtils.getMainExecutor().execute(new DispatchTask(this, (byte) 11));
            break;
        }
    }
}
