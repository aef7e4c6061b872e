/*
 * Passes the result of a document upload to MainActivity.handleUploadResult. Before that, it
 * settles which FileItem the follow-up actions refer to, and it builds the retry callback around
 * the same uri and name.
 */
package unnamed;

import android.net.Uri;

import com.valrirel.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Kind 0: the upload of the document uri as name. Done, it is announced; a protected cloud file
 * asks for the account password and uploads again over it; 403 tells that an admin is needed.
 */
public final class UploadUriCallback implements Function1<Object, Unit> {
    public final byte kind;
    public final MainActivity activity;
    public final FileItem file;
    public final Uri uri;
    public final String name;
    public final boolean overwrite;

    public UploadUriCallback(byte kind, MainActivity activity, FileItem file, Uri uri, String name, boolean overwrite) {
        this.kind = kind;
        this.activity = activity;
        this.file = file;
        this.uri = uri;
        this.name = name;
        this.overwrite = overwrite;
    }

    @Override
    public final Unit invoke(Object value) {
        MainActivity activity = this.activity;
        ApiResult result = (ApiResult) value;
        FileItem item = this.file;
        // A FileItem returned by the server takes priority over the one given at construction.
        if (result instanceof ApiSuccess && ((ApiSuccess) result).value instanceof FileItem) {
            item = (FileItem) ((ApiSuccess) result).value;
        }
        // With no item from either source, a LOCAL_ONLY entry is built from the name, with size 0
        // and its format taken from the file name.
        if (item == null) {
            item = new FileItem(this.name, null, FileSource.LOCAL_ONLY, 0L, null, FileFormat.fromFileName(this.name), null);
        }
        // The kind 3 FlaggedRunCallback wraps a FileAddCallback for the same uri and name, so a
        // retry can resend this document.
        activity.handleUploadResult(result, this.name,
                new DeferredAction(activity, item, result, (byte) 1),
                new FlaggedRunCallback(new FileAddCallback(activity, this.uri, this.name, (byte) 0), activity, (byte) 3),
                new FlaggedRunCallback(null, activity, (byte) 4));
        return Unit.INSTANCE;
    }
}
