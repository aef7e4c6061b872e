/*
 * Single source for tab order and the tab-to-type mapping. Declaration order is the tab order, and
 * each constant pairs a tab label with the file type it filters.
 */
package unnamed;

import com.valrirel.api.FileType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The file-type tabs of the main screen and the cloud file picker, in the order the layouts list
 * them (tab_profiles … tab_maps), each with the file type it shows.
 */
public enum FileCategory {
   PROFILES(FileType.PROFILE, "Profiles"),
   TASKS(FileType.TASK, "Tasks"),
   FLIGHTS(FileType.IGC, "Flights"),
   POINTS(FileType.POINTS, "Points"),
   AIRSPACES(FileType.AIRSPACES, "Airspaces"),
   PLANES(FileType.PLANE, "Planes"),
   MAPS(FileType.MAP, "Maps");

   /**
    * Built once from values() and wrapped read-only, so callers can iterate it without copying it
    * or changing it.
    */
   public static final List<FileCategory> entries = Collections.unmodifiableList(Arrays.asList(values()));

   public final FileType fileType;
   /** The tab's label (as the tab_* strings read). */
   public final String label;

   FileCategory(FileType fileType, String label) {
      this.fileType = fileType;
      this.label = label;
   }
}
