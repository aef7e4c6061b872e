/*
 * Finds a free file name by asking a caller-supplied predicate, first about the name as given and
 * then about numbered variants.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

/** Picks a file name that is not taken yet. */
public final class FileNames {
   private FileNames() {
   }

   /**
    * The name itself when free, else "base (1).ext", "base (2).ext" … until [taken] says no.
    */
   public static String uniqueName(String name, Function1<String, Boolean> taken) {
      if (!taken.invoke(name)) {
         return name;
      }
      // A dot at index 0 counts as no extension, so ".env" becomes ".env (1)". By contrast,
      // "a.b.txt" splits at its last dot into "a.b (1).txt".
      int dot = name.lastIndexOf('.');
      String base = dot > 0 ? name.substring(0, dot) : name;
      String extension = dot > 0 ? name.substring(dot) : "";
      // The loop has no upper bound; it ends only when taken returns false for a candidate.
      for (int n = 1; ; n++) {
         String candidate = base + " (" + n + ")" + extension;
         if (!taken.invoke(candidate)) {
            return candidate;
         }
      }
   }
}
