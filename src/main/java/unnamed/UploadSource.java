/*
 * Lists the four outcomes of a diff screen's OK.
 */
package unnamed;

/** What the main screen does when the diff screen returns OK: nothing, upload, download or upload a picked document. */
public enum UploadSource {
    NONE,
    UPLOAD,
    DOWNLOAD,
    DEVICE_UPLOAD
}
