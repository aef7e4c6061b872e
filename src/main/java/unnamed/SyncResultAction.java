/*
 * Wraps a sync result callback for the main screen. The result always goes to next first, and only
 * an ApiSuccess then launches the follow-up task.
 */
package unnamed;

import androidx.lifecycle.LifecycleOwnerKt;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The result of the main screen's sync goes to next. After a sync that succeeded, the folder's
 * files are offered for upload ("Upload existing files?") while the cloud holds none of them.
 */
public final class SyncResultAction implements Function1<Object, Unit> {
    public final Function1 next;
    public final MainActivity activity;
    public final byte kind;

    public SyncResultAction(Function1 next, MainActivity activity, byte kind) {
        this.next = next;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke(Object result) {
        this.next.invoke(result);
        if (result instanceof ApiSuccess) {
            MainActivity activity = this.activity;
            // Launched on the activity's lifecycleScope, so the follow-up is cancelled if the
            // activity is destroyed first; the kind field plays no part here.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                    new MainActivityTasks(activity, null, (byte) 10));
        }
        return Unit.INSTANCE;
    }
}
