/*
 * Builds the list of storage locations when the class loads, then the static block derives
 * PACKAGE_NAMES from it, so both lists share one order.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The flight apps whose folders the folder setup suggests, in the order their folders are offered,
 * and their package names.
 */
public final class Constants {
   /**
    * Arrays.asList gives a fixed-size list, so locations cannot be added or removed at runtime.
    */
   public static final List STORAGE_LOCATIONS = Arrays.asList(
         new StorageLocation("org.xcsoar", "XCSoar", Collections.singletonList("org.xcsoar"), true),
         new StorageLocation("org.xcsoar.testing", "XCSoar Testing", Collections.singletonList("org.xcsoar.testing"), true),
         new StorageLocation("org.xcontest.XCTrack", "XCTrack", Collections.singletonList("org.xcontest.XCTrack"), false),
         new StorageLocation("org.LK8000", "LK8000", Collections.singletonList("org.LK8000"), false));
   /**
    * Filled once by the static block below, with one package name per location in the same order.
    */
   public static final ArrayList PACKAGE_NAMES = new ArrayList();

   static {
      for (Object location : STORAGE_LOCATIONS) {
         PACKAGE_NAMES.add(((StorageLocation) location).packageName);
      }
   }

   private Constants() {
   }
}
