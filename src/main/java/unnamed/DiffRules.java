/*
 * Decides whether the compare action is offered for a file row. Both checks need a cloud id and a
 * type other than map. The download check also needs a path inside the destination folder.
 */
package unnamed;

import com.valrirel.api.FileType;

/**
 * Whether the local and cloud sides of a file can be compared line by line: both sides must exist
 * and the file must be text (maps are zip archives).
 */
public final class DiffRules {
    private DiffRules() {
    }

    /** A download's compare needs the cloud file and the folder's copy. */
    public static boolean canDiffDownload(FileItem file) {
        return file.remoteId != null && file.relativePath != null && isText(file.fileType);
    }

    /** An upload's compare needs the cloud file; the local side is the folder's file or hasSource's document. */
    public static boolean canDiffUpload(FileItem file, boolean hasSource) {
        return file.remoteId != null && isText(file.fileType);
    }

    /**
     * Every type except MAP counts as text, so a null file type passes as well.
     */
    private static boolean isText(FileType type) {
        return type != FileType.MAP;
    }
}
