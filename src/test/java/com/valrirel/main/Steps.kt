/*
 * Provides the steps that the main-screen test classes share: switching the tab, finding a row,
 * tapping its action button, getting the latest dialog, and pressing its buttons. Each step waits
 * through MainRig.await instead of assuming the screen is already updated, so it can follow
 * background work directly.
 */
package com.valrirel.main

import android.content.DialogInterface
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import com.valrirel.MainActivity
import com.valrirel.R
import org.robolectric.shadows.ShadowDialog
import unnamed.FileCategory
import unnamed.FileItem

/** Steps on the main screen for the tests. */

fun MainActivity.show(category: FileCategory) {
    // The tab index is the category's position in FileCategory.entries, so the tabs must follow
    // that order.
    binding.tabLayout.getTabAt(FileCategory.entries.indexOf(category))!!.select()
    // Done once the list holds only that category's type; an empty list also passes, since all()
    // on no items is true.
    MainRig.await { currentCategory == category && fileListAdapter.currentList.all { it.fileType == category.fileType } }
}

/** The row of [name] in the list, once it is there. */
fun MainActivity.row(name: String): FileItem {
    MainRig.await { fileListAdapter.currentList.any { it.name == name } }
    // With duplicate names the first row wins.
    return fileListAdapter.currentList.first { it.name == name }
}

/** Taps the button of [name]'s row. */
fun MainActivity.tapRowButton(name: String) {
    row(name)
    MainRig.await {
        binding.fileList.measure(0, 0)
        // Forcing measure and layout on each poll binds view holders for the rows that fit in 1080
        // by 1920.
        binding.fileList.layout(0, 0, 1080, 1920)
        binding.fileList.findViewHolderForAdapterPosition(fileListAdapter.currentList.indexOfFirst { it.name == name }) != null
    }
    val holder = binding.fileList.findViewHolderForAdapterPosition(fileListAdapter.currentList.indexOfFirst { it.name == name })!!
    // Clicks the row's file_action button, not the row itself.
    holder.itemView.findViewById<Button>(R.id.file_action)!!.performClick()
}

/** The dialog shown last, once one shows. */
fun dialog(): AlertDialog {
    MainRig.await { ShadowDialog.getLatestDialog()?.isShowing == true }
    // The cast fails if the latest dialog is not an AppCompat AlertDialog.
    return ShadowDialog.getLatestDialog() as AlertDialog
}

/** Presses a button of the dialog shown last and lets the app go on. */
fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
    val shown = dialog()
    shown.getButton(which)!!.performClick()
    // Waits for the dialog to close, so a following dialog() call cannot return this one.
    MainRig.await { !shown.isShowing }
}
