/*
 * Holds three strings for one suggested folder. It has no behaviour, and its fields are fixed at
 * construction.
 */
package unnamed;

/** A suggested destination folder: the path on primary storage and the app it belongs to. */
public final class FolderEntry {
   public final String packageName;
   public final String appName;
   public final String folderPath;

   public FolderEntry(String packageName, String appName, String folderPath) {
      this.packageName = packageName;
      this.appName = appName;
      this.folderPath = folderPath;
   }
}
