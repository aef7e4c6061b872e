/*
 * Wraps Storage Access Framework documents and finds them by path inside a granted tree.
 * DocumentsMapper walks a slash-separated path one segment at a time. For each parent it lists the
 * children through the content resolver, and it wraps the last document ID it reaches in a
 * SafDocument. QueryUtils reads one column of a document for SafDocument's type, date and size,
 * turning any failure into null or 0. PathUtils cleans up a path and picks a default folder by
 * file type, and fileNameFromUri gives a content URI a name.
 */
package unnamed

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract

/**
 * A document of the destination tree: its context and document URI. [kind] 1 is a document of a
 * granted tree, where children can be created; 0 a single document, where creating throws.
 */
class SafDocument() {
    lateinit var context: Context
    lateinit var uri: Uri
    var kind: Int = 1

    /**
     * The no-argument constructor leaves context and uri unset, and reading either before it is
     * assigned throws, so whoever uses that form must set both first.
     */
    constructor(context: Context, uri: Uri) : this() {
        this.context = context
        this.uri = uri
    }

    /**
     * A failed or empty query gives null, so a document that cannot be read counts as not a
     * directory.
     */
    fun isDirectory(): Boolean =
        QueryUtils.queryString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE) == DocumentsContract.Document.MIME_TYPE_DIR

    /**
     * Both this and length() give 0 when the column is null or the query fails, so 0 cannot be
     * told apart from a real zero.
     */
    fun lastModified(): Long = QueryUtils.queryLong(context, uri, DocumentsContract.Document.COLUMN_LAST_MODIFIED)

    fun length(): Long = QueryUtils.queryLong(context, uri, DocumentsContract.Document.COLUMN_SIZE)

    /**
     * Any exception from the provider, such as a missing document, becomes false instead of
     * reaching the caller.
     */
    fun delete(): Boolean = try {
        DocumentsContract.deleteDocument(context.contentResolver, uri)
    } catch (e: Exception) {
        false
    }

    companion object {
        /** The document a tree URI or a document URI of a tree stands for. */
        @JvmStatic
        fun fromTreeUri(context: Context, treeUri: Uri): SafDocument {
            // A document URI inside a tree keeps its own document, while a bare tree URI resolves
            // to the tree's root document.
            val documentId =
                if (DocumentsContract.isDocumentUri(context, treeUri)) DocumentsContract.getDocumentId(treeUri)
                else DocumentsContract.getTreeDocumentId(treeUri)
            return SafDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, documentId))
        }
    }
}

/** One row of a directory listing: [isDirectory] is true for a directory. */
class DocumentChild(val documentId: String, val name: String, val isDirectory: Boolean)

/** A file written into the tree and its relative path there. */
class WrittenDocument(val document: SafDocument, val path: String)

/** Where a file goes: a path to create under ([isFile] false) or an existing file to replace. */
class PathSpec(val path: String, val isFile: Boolean)

object DocumentsMapper {
    /** The child of [parentId] named [name] (compared ignoring case), or null. */
    fun findChild(context: Context, treeUri: Uri, parentId: String, name: String): DocumentChild? {
        // Lists only the direct children of parentId, through the tree's grant.
        val children = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, parentId)
        // Cursor indexes 0, 1 and 2 below follow this column order.
        val columns = arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
            DocumentsContract.Document.COLUMN_MIME_TYPE,
        )
        context.contentResolver.query(children, columns, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // Rows without a display name are skipped.
                val childName = cursor.getString(1) ?: continue
                // The first matching row wins, so when both "Tasks" and "tasks" exist, whichever
                // the provider lists first is returned.
                if (childName.equals(name, ignoreCase = true)) {
                    return DocumentChild(cursor.getString(0), childName, cursor.getString(2) == DocumentsContract.Document.MIME_TYPE_DIR)
                }
            }
        }
        // Also reached when the query returns no cursor.
        return null
    }

    /** The document at [path] under the tree, or null when a segment is missing. */
    @JvmStatic
    fun findFile(context: Context, treeUri: Uri, path: String): SafDocument? {
        // A URI that is not a tree URI makes getTreeDocumentId throw, which ends the lookup with
        // null.
        var parentId = try {
            DocumentsContract.getTreeDocumentId(treeUri)
        } catch (e: Exception) {
            return null
        }
        // Each segment's ID becomes the parent for the next one: "tasks/a.tsk" finds "tasks" under
        // the root, then "a.tsk" under that. An empty path or "/" leaves the root document.
        for (segment in splitPath(path)) {
            parentId = findChild(context, treeUri, parentId, segment)?.documentId ?: return null
        }
        return SafDocument(context, DocumentsContract.buildDocumentUriUsingTree(treeUri, parentId))
    }

    /** "a//b/c" gives [a, b, c]. */
    fun splitPath(path: String): List<String> = path.split('/').filter { it.isNotEmpty() }
}

object PathUtils {
    /** Drops leading, trailing and doubled slashes and backslashes. */
    fun normalizePath(path: String): String = DocumentsMapper.splitPath(path.replace('\\', '/')).joinToString("/")

    /** Tasks, flights and planes go to their folders; the other types to the top of the tree. */
    fun defaultPath(type: com.valrirel.api.FileType?, name: String): String = when (type) {
        com.valrirel.api.FileType.TASK -> "tasks/$name"
        com.valrirel.api.FileType.IGC -> "logs/$name"
        com.valrirel.api.FileType.PLANE -> "planes/$name"
        else -> name
    }
}

object QueryUtils {
    /**
     * Only the first row's first column is read, and a missing row, a null value or any exception
     * gives null.
     */
    fun queryString(context: Context, uri: Uri, column: String): String? = try {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }

    /**
     * Reads the same way as queryString, but as a Long, giving 0 for no cursor, no row, a null
     * value or any exception.
     */
    fun queryLong(context: Context, uri: Uri, column: String): Long = try {
        context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getLong(0) else 0L
        } ?: 0L
    } catch (e: Exception) {
        0L
    }
}

/** The display name of a content URI, or its last path segment. */
fun fileNameFromUri(context: Context, uri: Uri): String? {
    val name = try {
        context.contentResolver.query(uri, arrayOf(android.provider.OpenableColumns.DISPLAY_NAME), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst() && !cursor.isNull(0)) cursor.getString(0) else null
        }
    } catch (e: Exception) {
        null
    }
    // Without a display name, the decoded last segment is cut after its final slash:
    // "primary:Download/x.igc" gives "x.igc". A URI with no path gives null.
    return name ?: uri.lastPathSegment?.substringAfterLast('/')
}
