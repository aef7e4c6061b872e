package unnamed;

import kotlinx.coroutines.flow.MutableStateFlow;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Uploads a task file of the task screen to the cloud under the chosen name (overwrite tells
 * whether a cloud task of that name is replaced on purpose), with the view model's busy flag set
 * meanwhile, and hands the result to the callback.
 */
public final class ProcessTaskCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final byte kind;
    public final FileSearchViewModel viewModel;
    public final String name;
    public final SelectedFile file;
    public final boolean overwrite;
    public final Function1 callback;
    public int label;

    public ProcessTaskCoroutine(FileSearchViewModel viewModel, String name, SelectedFile file, boolean overwrite, Function1 callback,
            Continuation completion, byte kind) {
        super(2, completion);
        this.kind = kind;
        this.viewModel = viewModel;
        this.name = name;
        this.file = file;
        this.overwrite = overwrite;
        this.callback = callback;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        MutableStateFlow busy = this.viewModel.getProcessingState();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                busy.setValue(Boolean.TRUE);
                this.label = 1;
                try {
                    result = this.viewModel.getRepository().regenerateTask(this.file, this.name, this.overwrite, this);
                } catch (RuntimeException | Error e) {
                    busy.setValue(Boolean.FALSE);
                    throw e;
                }
                if (result == suspended) {
                    return suspended;
                }
                busy.setValue(Boolean.FALSE);
                break;
            case 1:
                // The flag is cleared whether the upload ended in a result or an exception.
                busy.setValue(Boolean.FALSE);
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
        return new ProcessTaskCoroutine(this.viewModel, this.name, this.file, this.overwrite, this.callback, completion, this.kind);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ProcessTaskCoroutine) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }
}
