/*
 * Holds a captured photo's file, its Uri and its MIME type in final fields set once at
 * construction.
 */
package unnamed;

import android.net.Uri;

import java.io.File;

/** A captured photo waiting for the user to keep or retake it on the task capture screen. */
public final class PendingPhoto {
    public final File file;
    public final Uri uri;
    public final String mimeType;

    public PendingPhoto(File file, Uri uri, String mimeType) {
        this.file = file;
        this.uri = uri;
        this.mimeType = mimeType;
    }
}
