package unnamed;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Cancels a pending or running task job on the server and hands the result to the callback.
 */
public final class CancelJobCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileSearchViewModel viewModel;
    public final String jobId;
    public final Function1 callback;
    public int label;

    public CancelJobCoroutine(FileSearchViewModel viewModel, String jobId, Function1 callback, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.jobId = jobId;
        this.callback = callback;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                result = this.viewModel.getRepository().getTaskClient().cancelTask(this.jobId, this);
                if (result == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        this.callback.invoke(result);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new CancelJobCoroutine(this.viewModel, this.jobId, this.callback, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((CancelJobCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
