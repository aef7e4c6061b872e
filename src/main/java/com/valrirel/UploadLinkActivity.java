/*
 * Opens upload deep links. onCreate checks the URI with parseUploadLink: a non-upload URI goes to
 * LinkOpener and the activity closes, otherwise the URL is kept and an action sheet is shown. The
 * sheet always offers the device picker, plus cloud or sign-in depending on whether a stored
 * account exists. startUpload records the file, shows a progress dialog and runs the upload in the
 * lifecycle scope. discardPendingFile deletes the file and closes the activity.
 */
package com.valrirel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.valrirel.api.FileType;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.LinkOpener;
import unnamed.LinkDialogs;
import unnamed.UploadLinkLazyInit;
import unnamed.ActionItem;
import unnamed.PreferencesHolder;
import unnamed.UploadLinkResultCallback;
import unnamed.UploadLinkActionListener;
import unnamed.GuestUploadCoroutine;

/**
 * Handles upload deep links.
 *
 * Lets the user pick a file from the device or the cloud (or sign in first)
 * and uploads it to the link.
 */
public final class UploadLinkActivity extends AppCompatActivity {

    public AlertDialog progressDialog;
    /**
     * Set in onCreate only after the link parses; startUpload discards the file when it is still
     * null.
     */
    public String linkUrl;

    // File currently pending upload
    public File pendingFile;

    /**
     * Both lazies use SYNCHRONIZED, so each value is built only once.
     */
    public final Lazy sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new UploadLinkLazyInit(this, (byte) 0));

    public final Lazy apiClientLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new UploadLinkLazyInit(this, (byte) 1));

    /**
     * Registered in field initializers because AndroidX requires launchers to be registered before
     * the activity starts.
     */
    public final ActivityResultLauncher deviceLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new UploadLinkResultCallback(this, (byte) 0));

    public final ActivityResultLauncher cloudLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new UploadLinkResultCallback(this, (byte) 1));

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String uriString = null;
        Intent intent = getIntent();
        Uri uri = (intent == null) ? null : intent.getData();
        if (uri != null) {
            uriString = uri.toString();
        }
        String url = LinkDialogs.parseUploadLink(uriString);
        if (url == null) {
            Intent intent2 = getIntent();
            // The intent is read again here and the raw URI is handed on unchanged.
            LinkOpener.openUri(this, intent2 == null ? null : intent2.getData());
            finish();
            return;
        }
        this.linkUrl = url;

        ArrayList actions = CollectionsKt.arrayListOf(
            new ActionItem[]{
                new ActionItem(Objects.requireNonNull(getString(R.string.upload_link_action_device)), R.drawable.ic_folder, new UploadLinkActionListener(this, (byte) 0), false)
            }
        );
        // The second action depends on the account: with one the user picks from the cloud,
        // without one they are offered sign-in.
        actions.add(((PreferencesHolder) this.sessionLazy.getValue()).getAccount() != null
            ? new ActionItem(Objects.requireNonNull(getString(R.string.upload_link_action_cloud)), R.drawable.ic_cloud, new UploadLinkActionListener(this, (byte) 1), false)
            : new ActionItem(Objects.requireNonNull(getString(R.string.upload_link_action_sign_in)), R.drawable.ic_cloud, new UploadLinkActionListener(this, (byte) 2), false)
        );

        // The listener passed last is separate from the item listeners.
        LinkDialogs.showActionSheet(this, Objects.requireNonNull(getString(R.string.upload_link_dialog_title)), actions, new UploadLinkActionListener(this, (byte) 3));
    }

    /** Returns a new timestamped file in the upload_link cache directory. */
    public final File createUploadFile(String fileName) {
        File dir = new File(getCacheDir(), "upload_link");
        // The result of mkdirs is ignored; it returns false when the directory already exists,
        // which is fine here.
        dir.mkdirs();
        // The millisecond prefix keeps equal names apart across calls; e.g. currentTimeMillis
        // 12345 and "a.pdf" give "12345_a.pdf".
        return new File(dir, System.currentTimeMillis() + "_" + fileName);
    }

    /** Shows a non-cancelable upload progress dialog, replacing any shown one. */
    public final void showUploadProgress() {
        // Dismissing first keeps an older progress dialog from staying open behind the new one.
        dismissProgress();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(builder.getContext().getText(R.string.upload_link_uploading));
        builder.setCancelable(false);
        progressDialog = builder.show();
    }

    /** Stores [file] as the pending upload and starts uploading it. */
    public final void startUpload(File file, String fileName, FileType fileType, boolean isVideo) {
        // Stored before the URL check, so discardPendingFile still deletes the file when there is
        // no link.
        pendingFile = file;
        String url = this.linkUrl;
        if (url == null) {
            discardPendingFile();
            return;
        }
        showUploadProgress();
        // The lifecycle scope cancels the upload when the activity is destroyed.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
            new GuestUploadCoroutine(this, file, fileType, isVideo, url, fileName, null));
    }

    public final void dismissProgress() {
        AlertDialog dialog = this.progressDialog;
        if (dialog != null) dialog.dismiss();
        // Cleared so that repeated calls do nothing.
        progressDialog = null;
    }

    /** Deletes the pending file (if any) and closes the activity. */
    public final void discardPendingFile() {
        // The result of delete is ignored, and the activity finishes either way.
        if (pendingFile != null) pendingFile.delete();
        pendingFile = null;
        finish();
    }

    public final void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

}
