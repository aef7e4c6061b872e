package unnamed;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.RepeatOnLifecycleKt;

import com.valrirel.TaskRecognitionActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * While the task screen is started, its view model's state is collected into its views
 * (BackgroundTaskCoroutine kind 5 starts the collectors); stopping the screen cancels them and a
 * new start collects again. Returns when the screen is destroyed.
 */
public final class ObserveStateCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    public final TaskRecognitionActivity activity;
    public int label;

    public ObserveStateCoroutine(TaskRecognitionActivity activity, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                if (RepeatOnLifecycleKt.repeatOnLifecycle(this.activity, Lifecycle.State.STARTED,
                        new BackgroundTaskCoroutine(this.activity, null, (byte) 5), this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new ObserveStateCoroutine(this.activity, completion, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ObserveStateCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
