/*
 * Walks a Storage Access Framework document tree depth-first and collects each file under
 * documentId into the caller's list, with a slash-joined path relative to the starting folder.
 * Each level queries the children URI through the ContentResolver, copies the rows into entries,
 * and closes the cursor before recursing, so no cursor stays open while subfolders are listed. The
 * boolean result tells whether every folder could be queried. A null cursor anywhere makes it
 * false, while the files found elsewhere stay in the list and the visitor has already been told
 * about them.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

import java.util.ArrayList;
import java.util.Objects;

public final class DocumentTreeLister {
    public final Context context;

    public DocumentTreeLister(Context context) {
        this.context = context;
    }

    public final boolean collectDocuments(Uri uri, String documentId, String pathPrefix, ArrayList files, DocumentVisitor documentVisitor) {
        boolean allListed = true;
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId);
        Cursor cursor = this.context.getContentResolver().query(childrenUri, CommonHelpers.DOCUMENT_COLUMNS, null, null, null);
        ArrayList<DocumentEntry> entries = null;
        if (cursor != null) {
            ArrayList<DocumentEntry> found = new ArrayList<>();
            try {
                int colId = cursor.getColumnIndexOrThrow("document_id");
                int colName = cursor.getColumnIndexOrThrow("_display_name");
                int colMimeType = cursor.getColumnIndexOrThrow("mime_type");
                int colSize = cursor.getColumnIndexOrThrow("_size");
                int colModified = cursor.getColumnIndexOrThrow("last_modified");
                while (cursor.moveToNext()) {
                    String name = cursor.getString(colName);
                    // Rows with no display name are skipped; a row with a null document id makes
                    // requireNonNull throw.
                    if (name != null) {
                        found.add(new DocumentEntry(Objects.requireNonNull(cursor.getString(colId)), name, kotlin.jvm.internal.Intrinsics.areEqual(cursor.getString(colMimeType), "vnd.android.document/directory"), cursor.getLong(colSize), cursor.getLong(colModified)));
                    }
                }
            } catch (Throwable th) {
                // On failure the cursor is closed with the throwable, which attaches any close
                // error as suppressed, and the original throwable is rethrown unchanged.
                try {
                    throw rethrow(th);
                } finally {
                    kotlin.io.CloseableKt.closeFinally(cursor, th);
                }
            }
            cursor.close();
            entries = found;
        }
        if (entries != null) {
            for (DocumentEntry entry : entries) {
                String path = entry.name;
                if (entry.directory) {
                    // At the top level the prefix is empty, so names are used as they are; prefix
                    // "a" with name "b.txt" gives "a/b.txt".
                    if (pathPrefix.length() != 0) {
                        path = pathPrefix + "/" + path;
                    }
                    if (!collectDocuments(uri, entry.id, path, files, documentVisitor)) {
                        allListed = false;
                    }
                } else {
                    if (pathPrefix.length() != 0) {
                        path = pathPrefix + "/" + path;
                    }
                    files.add(new TreeFile(path, Objects.requireNonNull(DocumentsContract.buildDocumentUriUsingTree(uri, entry.id)), entry.size, entry.lastModified));
                    // The visitor is told once per file, right after that file is added.
                    documentVisitor.onFileFound();
                }
            }
            return allListed;
        }
        // Reached only when the query returned no cursor; the parent level keeps its own files but
        // reports false.
        return false;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
