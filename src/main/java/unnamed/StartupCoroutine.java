/*
 * Runs the application's startup cleanup as a coroutine with two kinds. Kind 0 is the outer state
 * machine: it sets its label to 1 and hands a kind 1 copy to the IO dispatcher through
 * withContext. Kind 1 resolves the lazy cleaner there and deletes stale temp files in a single
 * step. Both kinds share the same lazy value, so the cleaner is created only when first needed.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;

/**
 * The application's start job. Kind 0 runs on the caller's dispatcher and hands kind 1 to the IO
 * dispatcher; kind 1 resolves the lazy TempFileCleaner and deletes stale temp files.
 */
public final class StartupCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
   public final Lazy cleanerLazy;
   public final byte kind;
   public int label;

   /**
    * Without a kind the coroutine is the outer, kind 0 one.
    */
   public StartupCoroutine(Lazy cleanerLazy, Continuation completion) {
      this(cleanerLazy, completion, (byte) 0);
   }

   public StartupCoroutine(Lazy cleanerLazy, Continuation completion, byte kind) {
      super(2, completion);
      this.cleanerLazy = cleanerLazy;
      this.kind = kind;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      // Kind 1 never suspends, so it needs no label and finishes in one call.
      if (this.kind == 1) {
         ResultKt.throwOnFailure(result);
         ((TempFileCleaner) this.cleanerLazy.getValue()).deleteStaleTempFiles();
         return Unit.INSTANCE;
      }
      Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
      switch (this.label) {
         case 0:
            ResultKt.throwOnFailure(result);
            // The label is set before withContext, so that when the IO work resumes this
            // coroutine, case 1 finishes it.
            this.label = 1;
            // If withContext returns without suspending, the result is already there and Unit is
            // returned at once.
            if (BuildersKt.withContext(Dispatchers.getIO(), new StartupCoroutine(this.cleanerLazy, null, (byte) 1), this) == suspended) {
               return suspended;
            }
            return Unit.INSTANCE;
         case 1:
            // Rethrows any failure of the IO step to the caller.
            ResultKt.throwOnFailure(result);
            return Unit.INSTANCE;
         default:
            throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
      }
   }

   @Override
   public final Continuation create(Object value, Continuation completion) {
      // Copies the kind, so a coroutine created by the framework keeps doing the same step.
      return new StartupCoroutine(this.cleanerLazy, completion, this.kind);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      // Every invoke builds a fresh instance and starts it with Unit as its first result.
      return ((StartupCoroutine) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }
}
