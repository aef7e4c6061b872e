/*
 * Supports the app's server links and its list dialogs. parseUploadLink keeps a link only when
 * LinkParser accepts its host and base path, the remaining path is exactly upload and guest_token
 * is not empty. showActionSheet draws ActionItem rows as icon-and-label lines of an AlertDialog
 * list. A local flag records whether a row was tapped, so the dismiss listener can tell a choice
 * from a cancel.
 */
package unnamed

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog

/** One action of an action sheet: its label, icon and what it does. */
class ActionItem @JvmOverloads constructor(
    @JvmField val label: String,
    @JvmField val iconRes: Int?,
    @JvmField val action: () -> Unit,
    @JvmField val selected: Boolean = false,
)

object LinkDialogs {
    /** An upload link of the app's server, `<base>upload?guest_token=<token>`, or null for any other text. */
    @JvmStatic
    fun parseUploadLink(link: String?): String? {
        val uri = LinkParser.serverUri(link) ?: return null
        val segments = LinkParser.pathAfterBase(uri) ?: return null
        // Both checks must pass, so a path such as upload/more, or an empty guest_token, gives
        // null.
        if (segments != listOf("upload") || uri.getQueryParameter("guest_token").isNullOrEmpty()) return null
        // The whole URI is returned, query included, not just the token.
        return uri.toString()
    }

    /**
     * A list of actions under [title]; a tap closes it and runs the action. [onDismiss] runs when it
     * is closed without one.
     */
    @JvmStatic
    fun showActionSheet(activity: Activity, title: String, items: List<ActionItem>, onDismiss: (() -> Unit)?): AlertDialog {
        val adapter = object : ArrayAdapter<ActionItem>(activity, android.R.layout.select_dialog_item, android.R.id.text1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val row = super.getView(position, convertView, parent) as TextView
                val item = items[position]
                row.text = item.label
                // A null icon becomes resource 0, which clears any drawable left on a recycled
                // row.
                row.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes ?: 0, 0, 0, 0)
                // 16 dp in pixels, e.g. 32 at density 2.0; toInt truncates any fraction.
                row.compoundDrawablePadding = (16 * activity.resources.displayMetrics.density).toInt()
                return row
            }
        }
        // Set in the click handler before the action runs, because the dialog also closes after a
        // tap and its dismiss listener must then skip onDismiss.
        var chosen = false
        return AlertDialog.Builder(activity)
            .setTitle(title)
            .setAdapter(adapter) { _, which ->
                chosen = true
                items[which].action()
            }
            .setOnDismissListener { if (!chosen) onDismiss?.invoke() }
            .show()
    }
}
