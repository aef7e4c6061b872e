/*
 * Carries the suspended state of TaskFileRepository.load. p stores the resumed value, sets the
 * sign bit of labelState and calls load again with this object as its continuation.
 */
package unnamed;

public final class ContinuationWrapper extends oo {

   public ApiSuccess cachedResult;

   public Object pendingValue;
   
   public int labelState;
   
   public final TaskFileRepository owner;

   public ContinuationWrapper(TaskFileRepository owner, oo completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object p(Object result) {
      this.pendingValue = result;
      // the sign bit marks a resumed call
      this.labelState |= Integer.MIN_VALUE;
      return this.owner.load(null, null, this);
   }
}
