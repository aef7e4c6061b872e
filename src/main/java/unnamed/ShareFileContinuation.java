/*
 * A function reference that calls one method of its bound receiver, the receiver being the
 * activity. The kind chooses the method and the cast of the receiver and argument. Every call
 * returns Unit.
 */
package unnamed;

import com.valrirel.MainActivity;
import com.valrirel.ShareLinkActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;

/**
 * A reference to a one-argument method of an activity, chosen by kind. Kinds 3 and 4:
 * ShareLinkActivity.handleShareResult(result). Kind 2: MainActivity.handlePastedLink(text).
 */
public final class ShareFileContinuation extends FunctionReferenceImpl implements Function1 {
   public final byte kind;

   public ShareFileContinuation(int arity, Object receiver, Class owner, String name, String signature, int flags, byte kind) {
      super(arity, receiver, owner, name, signature, flags);
      this.kind = kind;
   }

   @Override
   public Object invoke(Object value) {
      // Any kind other than 2, 3 and 4 does nothing and still returns Unit.
      switch (this.kind) {
      case 2:
         ((MainActivity) this.receiver).handlePastedLink((String) value);
         break;
      case 3:
      case 4:
         ((ShareLinkActivity) this.receiver).handleShareResult((ApiResult) value);
         break;
      }
      return Unit.INSTANCE;
   }

   /** Runs the referenced method with [text]. */
   public final void resume(String text) {
      invoke(text);
   }
}
