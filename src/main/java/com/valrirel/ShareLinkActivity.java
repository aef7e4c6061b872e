/*
 * Opens share deep links and offers actions for the file they point to. onCreate first deletes
 * folders under the cache "shared" directory whose names are millisecond timestamps more than a
 * day old. It then parses the intent URI. Token links and token-plus-secret links show a loading
 * dialog and start a coroutine on the view model's dispatcher, and that coroutine reports back
 * through handleShareResult. On success the file is kept in pendingShare and an action sheet is
 * shown, and on failure an error dialog is shown. cleanupAndFinish later deletes the share's
 * folder and closes the activity.
 */
package com.valrirel;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelKt;

import java.io.File;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ShareLinkLazyInit;
import unnamed.ShareFileContinuation;
import unnamed.ShareSecretResult;
import unnamed.LinkExpired;
import unnamed.LinkRevoked;
import unnamed.NetworkError;
import unnamed.FileSearchViewModel;
import unnamed.ShareTokenResult;
import unnamed.ParsedShareLink;
import unnamed.LinkOpener;
import unnamed.ApiFailure;
import unnamed.LinkDialogs;
import unnamed.ApiSuccess;
import unnamed.ShareFileTask;
import unnamed.ApiResult;
import unnamed.UploadLinkCoroutine;
import unnamed.ActionItem;
import unnamed.ErrorDismissListener;
import unnamed.ApiError;
import unnamed.AddToCloudListener;
import unnamed.ShareActionListener;
import unnamed.ShareLinkFolderResultCallback;
import unnamed.ErrorCancelListener;
import unnamed.LinkParser;
import unnamed.PendingShare;
import unnamed.BackgroundTaskCoroutine;

/**
 * Handles share deep links: loads the linked file and offers actions for it,
 * or shows an error dialog when the link cannot be used.
 */
public final class ShareLinkActivity extends AppCompatActivity {

    /**
     * Set by showLoadingDialog; handleShareResult dismisses it and sets it back to null, whatever
     * the result.
     */
    public AlertDialog loadingDialog;
    /**
     * Set only on a successful load; cleanupAndFinish deletes the folder holding its file and
     * clears it.
     */
    public PendingShare pendingShare;

    /**
     * SYNCHRONIZED builds the value once, even when first read from several threads.
     */
    public final Lazy sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ShareLinkLazyInit(this, (byte) 0));

    /**
     * NONE does no locking; it is read only from onCreate on the main thread.
     */
    public final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ShareLinkLazyInit(this, (byte) 1));

    // ── Activity launchers ───────────────────────────────────────────────────

    public final ActivityResultLauncher pickerLauncher = registerForActivityResult(
            new ActivityResultContracts.OpenDocumentTree(),
            new ShareLinkFolderResultCallback(this, (byte) 14));

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // Clean up stale shared files older than 24 hours
        File sharedDir = new File(ShareLinkActivity.this.getCacheDir(), "shared");
        long now = System.currentTimeMillis();
        // The threshold is one day (86,400,000 ms) before now; e.g. now = 1,000,000,000 gives
        // 913,600,000, so a folder named "900000000" is deleted and one named "950000000" is kept.
        long ageThresholdInMillis = now - (24 * 60 * 60 * 1000L);
        // listFiles returns null when the directory is missing or unreadable, so the loop is
        // skipped then.
        File[] files = sharedDir.listFiles();
        if (files != null) {
            for (File candidate : files) {
                String name = candidate.getName();
                // Names that are not whole numbers give null and are never deleted.
                Long timestamp = StringsKt.toLongOrNull(name);
                if (timestamp != null && timestamp < ageThresholdInMillis) {
                    // Removes the folder together with everything inside it.
                    FilesKt.deleteRecursively(candidate);
                }
            }
        }

        Intent intent = getIntent();
        // A null intent or an intent without data passes null to parseLink.
        Uri data = ((intent != null) ? intent.getData() : null);

        ParsedShareLink link = LinkParser.parseLink((data != null) ? data.toString() : null);
        if (link instanceof ShareTokenResult) {
            // Shown before the load starts; it stays up until handleShareResult dismisses it.
            showLoadingDialog();
            FileSearchViewModel viewModel = (FileSearchViewModel) this.viewModelLazy.getValue();
            String token = ((ShareTokenResult) link).token;
            // Binds this activity's handleShareResult as the receiver of the view model's result.
            ShareFileContinuation callback = 
                new ShareFileContinuation(1, this, ShareLinkActivity.class, "handleShareResult",
                    "handleShareResult(Lcom/valrirel/data/model/DataModelResult;)V", 0, (byte) 3);

            // Runs on the view model's own dispatcher within its scope, not on the activity's
            // lifecycle scope.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new UploadLinkCoroutine(callback, viewModel, token, null, (byte) 5));
            return;
        }
        if (link instanceof ShareSecretResult) {
            // Same flow as the token case, but the secret is passed along with the token.
            showLoadingDialog();
            FileSearchViewModel viewModel2 = (FileSearchViewModel) this.viewModelLazy.getValue();
            String token = ((ShareSecretResult) link).token;
            String secret = ((ShareSecretResult) link).secret;
            ShareFileContinuation callback = 
                new ShareFileContinuation(1, this, ShareLinkActivity.class, "handleShareResult",
                    "handleShareResult(Lcom/valrirel/data/model/DataModelResult;)V", 0, (byte) 4);

            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel2), viewModel2.dispatcher, CoroutineStart.DEFAULT, new ShareFileTask(callback, viewModel2, token, secret, null, (byte) 3));
            return;
        }
        // The URI is not a share link, so it is handed to LinkOpener and this activity
        // closes.
        if (link == null) {
            LinkOpener.openUri(this, data);
            finish();
            return;
        }
        // Reached only for a parsed link that is neither of the two share kinds nor null.
        throw new NoWhenBranchMatchedException();
    }

    // ── API result handler ───────────────────────────────────────────────────

    public final void handleShareResult(ApiResult result) {
        // The loading dialog is dismissed first on every path, before the result is examined.
        AlertDialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.loadingDialog = null;
        String message;
        if (result instanceof ApiSuccess) {
            PendingShare share = (PendingShare) ((ApiSuccess) result).value;
            // Kept so that a later cleanupAndFinish can delete the downloaded file's folder.
            this.pendingShare = share;

            // The sheet is titled with the file name and has two actions; the listener passed last
            // is separate from the two item listeners.
            LinkDialogs.showActionSheet(
                this,
                share.fileName,
                CollectionsKt.listOf(
                    new ActionItem[]{
                        new ActionItem(Objects.requireNonNull(getString(R.string.share_action_add_to_cloud)), R.drawable.ic_cloud, new AddToCloudListener(this, share, (byte) 4), false),
                        new ActionItem(Objects.requireNonNull(getString(R.string.share_action_save_downloads)), R.drawable.ic_folder, new ShareActionListener(this, (byte) 0), false),
                    }
                ),
                new ShareActionListener(this, (byte) 1)
            );
            return;
        }
        if (result instanceof ApiFailure) {
            ApiError error = ((ApiFailure) result).error;
            // Expired and revoked links share one message, network errors get their own, and any
            // other error gets the "invalid" text.
            if ((error instanceof LinkExpired) || (error instanceof LinkRevoked)) {
                message = getString(R.string.share_link_expired);
            } else if (error instanceof NetworkError) {
                message = getString(R.string.share_link_network);
            } else {
                message = getString(R.string.share_link_invalid);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(builder.getContext().getText(R.string.share_link_error_title));
            builder.setMessage(message);
            builder.setPositiveButton(R.string.action_ok, new ErrorDismissListener(this, (byte) 7));
            // The dismiss listener runs on every dismissal, including the one the OK button
            // causes.
            builder.setOnDismissListener(new ErrorCancelListener(this));
            builder.show();
            return;
        }
        // Reached only when the result is neither a success nor a failure.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Deletes the whole parent folder of the shared file rather than just the file; because
     * pendingShare is then cleared, a second call deletes nothing.
     */
    public final void cleanupAndFinish() {
        PendingShare share = this.pendingShare;
        if (share != null) {
            File parentDir = share.file.getParentFile();
            if (parentDir != null) {
                FilesKt.deleteRecursively(parentDir);
            }
        }
        this.pendingShare = null;
        finish();
    }

    /**
     * Copies the shared file into Downloads (BackgroundTaskCoroutine kind 4; it blocks, so it runs
     * on the IO dispatcher). Returns the name the copy got; a failure is thrown.
     */
    public final String saveToDownloads(PendingShare share) {
        // Runs the task body once on the calling thread; throwOnFailure rethrows if the outcome is
        // a failure, otherwise the outcome is the saved name.
        Object outcome = new BackgroundTaskCoroutine(this, share, null, (byte) 4).invokeSuspend(Unit.INSTANCE);
        ResultKt.throwOnFailure(outcome);
        return (String) outcome;
    }

    public final void showLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        // If a loading dialog is already showing, no second one is stacked on top.
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String message = getString(R.string.share_loading);
        builder.setMessage(message);
        // Not cancelable, so Back cannot hide it while the load is running.
        builder.setCancelable(false);
        this.loadingDialog = builder.show();
    }
}
