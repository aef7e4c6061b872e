package unnamed;

import com.valrirel.TaskRecognitionActivity;

import kotlin.KotlinNothingValueException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.flow.StateFlow;

/**
 * One collector of the task screen's view model state, by kind: 0 the busy flag, 1 the current
 * job, 2 the cloud points files; each value goes to TaskObserver of the same kind. A state flow
 * never completes, so each runs until it is cancelled.
 */
public final class TaskRecognitionTasks extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    public final TaskRecognitionActivity activity;
    public int label;

    public TaskRecognitionTasks(TaskRecognitionActivity activity, Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0: {
                ResultKt.throwOnFailure(result);
                FileSearchViewModel viewModel = this.activity.getViewModel();
                StateFlow flow;
                switch (this.kind) {
                    case 0:
                        flow = viewModel.getProcessing();
                        break;
                    case 1:
                        flow = viewModel.getStatus();
                        break;
                    default:
                        flow = viewModel.getPointsFiles();
                        break;
                }
                this.label = 1;
                if (flow.collect(new TaskObserver(this.activity, this.kind), this) == suspended) {
                    return suspended;
                }
                break;
            }
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        throw new KotlinNothingValueException();
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new TaskRecognitionTasks(this.activity, completion, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((TaskRecognitionTasks) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
