package unnamed;

public final class PreallocatedException extends ThrowableBase {
   public static final PreallocatedException PREALLOCATED = new PreallocatedException();

   static {
           // The shared instance has an empty stack trace, so handing it out captures no frames.
           PREALLOCATED.setStackTrace(ThrowableBase.EMPTY_STACK_TRACE);
   }

   // A fresh instance only when full stack traces are wanted, else the shared one.
   public static PreallocatedException obtain() {
           return ThrowableBase.FULL_STACK_TRACES?new PreallocatedException():PREALLOCATED;
   }
}
