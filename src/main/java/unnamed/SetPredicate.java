/*
 * Tests whether a name is in the held set, by the set's own contains, so the name must match as
 * that set compares; the kind does not change the answer.
 */
package unnamed;

import java.util.Set;

import kotlin.jvm.functions.Function1;

/** Whether a name is in the set (kind 3: names already in Downloads). */
public final class SetPredicate implements Function1<String, Boolean> {
   public final Set<String> names;
   public final byte kind;

   public SetPredicate(Set<String> names, byte kind) {
      this.names = names;
      this.kind = kind;
   }

   @Override
   public final Boolean invoke(String name) {
      return this.names.contains(name);
   }
}
