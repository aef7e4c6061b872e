/*
 * Continuation that resumes CollectAdapter.collect: invokeSuspend stores the resumed value in
 * result, flags the label and calls collect again with a null first argument and this
 * continuation.
 */
package unnamed;

public final class LambdaContinuation extends Continuation2 {
    public final CollectAdapter owner;
    public Object result;

    public int label;

    public LambdaContinuation(CollectAdapter adapter, Resumable continuation) {
        super(continuation);
        this.owner = adapter;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // High bit marks this call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
