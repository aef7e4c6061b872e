/*
 * Stores the completer passed to d in a field of the surface while synchronized on target.a. Kind
 * 0 sets field d and labels the result as termination; any other kind sets field f and labels it
 * as close.
 */
package unnamed;

public final class DeferrableSurfaceCallback implements pc {

   public final byte callbackKind;
   
   public final ws surface;

   public DeferrableSurfaceCallback(ws deferrable, byte kind) {
      super();
      this.callbackKind = kind;
      this.surface = deferrable;
   }

   @Override
   public final Object d(oc completer) {
      ws target = this.surface;
      switch (this.callbackKind) {
         case 0:
            synchronized (target.a) {
               target.d = completer;
            }
            return "DeferrableSurface-termination(" + target + ")";
         default:
            synchronized (target.a) {
               target.f = completer;
            }
            return "DeferrableSurface-close(" + target + ")";
      }
   }
}
