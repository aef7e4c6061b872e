package unnamed;

import com.valrirel.api.TaskJob;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Downloads the draft task of a finished recognition job into the cache and hands the saved file
 * (or the failure) to the callback.
 */
public final class SaveDraftCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FileSearchViewModel viewModel;
    public final Function1 callback;
    public final TaskJob job;
    public int label;

    public SaveDraftCoroutine(FileSearchViewModel viewModel, Function1 callback, TaskJob job, Continuation completion) {
        super(2, completion);
        this.viewModel = viewModel;
        this.callback = callback;
        this.job = job;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                this.label = 1;
                result = this.viewModel.getRepository().saveRecognizedTask(this.job, this);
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
        return new SaveDraftCoroutine(this.viewModel, this.callback, this.job, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SaveDraftCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
