/*
 * Deletes regular files in the tmp folder of the cache store's directory once they are older than
 * one day.
 */
package unnamed;

import java.io.File;

public final class TempFileCleaner {
    public final CacheStore cacheStore;

    public TempFileCleaner(final CacheStore cacheStore) {
        this.cacheStore = cacheStore;
    }
    public final void deleteStaleTempFiles() {
        File tmpDirectory = new File(cacheStore.directory, "tmp");
        if (tmpDirectory.exists()) {
            long now = System.currentTimeMillis();
            File[] children = tmpDirectory.listFiles();
            if (children != null) {
                for (File child: children) {
                    // Only direct regular files are checked, and subfolders are left alone. 1000 *
                    // 60 * 60 * 24 is 86,400,000 ms, so a file last modified 25 hours ago is
                    // deleted.
                    if (child.isFile() && now - child.lastModified() > 1000 * 60 * 60 * 24) {
                        child.delete();
                    }
                }
            }
        }
    }
}
