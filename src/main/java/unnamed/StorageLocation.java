/*
 * Describes where one flight app stores its files: the package and name shown for it, the folder
 * names under Android/media, and whether it may also use the XCSoarData folder at the storage
 * root. All four values are set once by the constructor.
 */
package unnamed;

/**
 * Where a flight app keeps its files: its package and shown name, the names of its folders under
 * Android/media, and whether it may also use the XCSoarData folder at the storage root.
 */
public final class StorageLocation {
   public final String packageName;
   public final String appName;
   public final Iterable mediaFolders;
   public final boolean usesXcsoarDataFolder;

   public StorageLocation(String packageName, String appName, Iterable mediaFolders, boolean usesXcsoarDataFolder) {
      this.packageName = packageName;
      this.appName = appName;
      this.mediaFolders = mediaFolders;
      this.usesXcsoarDataFolder = usesXcsoarDataFolder;
   }
}
