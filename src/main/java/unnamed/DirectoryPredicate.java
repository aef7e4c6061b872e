/*
 * A name test bound to one directory and passed around as a Kotlin function value. Each call
 * builds the child path and asks the file system whether it exists.
 */
package unnamed;

import java.io.File;

import kotlin.jvm.functions.Function1;

/** Whether a file of that name exists in the directory (kind 0). */
public final class DirectoryPredicate implements Function1<String, Boolean> {
   public final File directory;
   public final byte kind;

   public DirectoryPredicate(File directory, byte kind) {
      this.directory = directory;
      this.kind = kind;
   }

   @Override
   public final Boolean invoke(String name) {
      return new File(this.directory, name).exists();
   }
}
