/*
 * Holds a SharingMode, an insertion-ordered map and key set, and a volatile closed flag;
 * closeQuietly closes a non-null AutoCloseable through ResourceCloser and rethrows any Exception
 * wrapped in a RuntimeException.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

public final class CloseableRegistry {
  public final SharingMode links;
  public final LinkedHashMap entries;
  public volatile boolean closed;
  public final LinkedHashSet keys;

  public CloseableRegistry() {
    this.links = new SharingMode((byte) 18);
    this.entries = new LinkedHashMap();
    this.keys = new LinkedHashSet();
  }

  public static void closeQuietly(AutoCloseable closeable){
    if(closeable != null){
      try{
        ResourceCloser.close(closeable);
      } catch (Exception e){
        throw new RuntimeException(e);
      }
    }
  }
}
