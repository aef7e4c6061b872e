/*
 * Writes a non-null value's toString through writer.d, passing along the quoted flag. A null value
 * writes nothing.
 */
package unnamed;

public final class QuotedValueWriter extends g8 {
   
   public final boolean quoted;

   public QuotedValueWriter(boolean quoted) {
      super();
      this.quoted = quoted;
   }

   @Override
   public final void a(zx0 writer, Object value) {
      if (value == null) {
         return;
      }
      String s = value.toString();
      writer.d(s, null, this.quoted);
   }
}
