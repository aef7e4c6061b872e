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
   PROFILES(FileType.PROFILE),
   TASKS(FileType.TASK),
   FLIGHTS(FileType.IGC),
   POINTS(FileType.POINTS),
   AIRSPACES(FileType.AIRSPACES),
   PLANES(FileType.PLANE),
   MAPS(FileType.MAP);

   public static final List<FileCategory> entries = Collections.unmodifiableList(Arrays.asList(values()));

   public final FileType fileType;

   FileCategory(FileType fileType) {
      this.fileType = fileType;
   }
}
