/*
 * Opens a link this app does not handle itself by starting an ACTION_VIEW intent for it; a null
 * link starts nothing.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri

object LinkOpener {
    /** Hands a link this app does not handle to whatever app views it (the browser); none for null. */
    @JvmStatic
    fun openUri(context: Context, uri: Uri?) {
        if (uri == null) return
        context.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
