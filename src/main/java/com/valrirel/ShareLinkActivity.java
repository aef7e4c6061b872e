package com.valrirel;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.util.Objects;

import unnamed.ActivityLazyInit;
import unnamed.ShareFileContinuation;
import unnamed.LazyMode;
import unnamed.ShareSecretResult;
import unnamed.LinkExpired;
import unnamed.LinkRevoked;
import unnamed.NetworkError;
import unnamed.FileSearchViewModel;
import unnamed.DialogParams;
import unnamed.ShareTokenResult;
import unnamed.ContinuationUtil;
import unnamed.DocumentResolver;
import unnamed.ConnectionPoolFactory;
import unnamed.FileHelpers;
import unnamed.AppDialog;
import unnamed.ApiFailure;
import unnamed.LinkDialogs;
import unnamed.ApiSuccess;
import unnamed.ShareFileTask;
import unnamed.ApiResult;
import unnamed.Lazies;
import unnamed.UploadLinkCoroutine;
import unnamed.ViewModelScopes;
import unnamed.OpenDocumentTreeContract;
import unnamed.BaseActivity;
import unnamed.ActionItem;
import unnamed.ErrorDismissListener;
import unnamed.NumberParser;
import unnamed.BaseInvoker;
import unnamed.ResultLauncher;
import unnamed.CollectionHelpers;
import unnamed.CoroutineLauncher;
import unnamed.AddToCloudListener;
import unnamed.ShareActionListener;
import unnamed.LazyValue;
import unnamed.ShareLinkDefaultResultCallback;
import unnamed.ErrorCancelListener;
import unnamed.LinkParser;
import unnamed.PendingShare;
import unnamed.Branches;

/**
 * Handles share deep links: loads the linked file and offers actions for it,
 * or shows an error dialog when the link cannot be used.
 */
public final class ShareLinkActivity extends BaseActivity {

    public AppDialog loadingDialog;
    public PendingShare pendingShare;

    public final LazyValue sessionLazy = Lazies.lazy(LazyMode.SYNCHRONIZED, new ActivityLazyInit(this, (byte) 0));

    public final LazyValue viewModelLazy = Lazies.lazy(LazyMode.NONE, new ActivityLazyInit(this, (byte) 1));

    // ── Activity launchers ───────────────────────────────────────────────────

    public final ResultLauncher pickerLauncher = registerForResult(
            new ShareLinkDefaultResultCallback(this, (byte) 14),
            new OpenDocumentTreeContract((byte) 1));

    // ── onCreate ─────────────────────────────────────────────────────────────

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        
        // Clean up stale shared files older than 24 hours
        File sharedDir = new File(ShareLinkActivity.this.getCacheDir(), "shared");
        long now = System.currentTimeMillis();
        // Entries under cache/shared named by a millisecond timestamp are removed once older than
        // 86,400,000 ms (24 h). An entry stamped 90,000,000 ms before now is deleted, one stamped
        // 3,600,000 ms before now is kept.
        long ageThresholdInMillis = now - (24 * 60 * 60 * 1000L);
        // listFiles returns null when the directory does not exist yet, so a first run skips the
        // loop.
        File[] files = sharedDir.listFiles();
        if (files != null) {
            for (File candidate : files) {
                String name = candidate.getName();
                // Names that do not parse as a long are never deleted here.
                Long tsLong = NumberParser.parseLongOrNull(name);
                if (tsLong != null && tsLong < ageThresholdInMillis) {
                    FileHelpers.deleteRecursively(candidate);
                }
            }
        }

        Intent intent = getIntent();
        Uri data = ((intent != null) ? intent.getData() : null);

        // With no intent data the parser gets null; only a null result leads to the non-share
        // branch below.
        ContinuationUtil link = LinkParser.parseLink((data != null) ? data.toString() : null);
        if (link instanceof ShareTokenResult) {
            // The loading dialog stays up until handleShareResult dismisses it.
            showLoadingDialog();
            FileSearchViewModel viewModel = (FileSearchViewModel) this.viewModelLazy.getValue();
            String token = ((ShareTokenResult) link).token;
            ShareFileContinuation callback = 
                new ShareFileContinuation(1, this, ShareLinkActivity.class, "handleShareResult",
                    "handleShareResult(Lcom/valrirel/data/model/DataModelResult;)V", 0, (byte) 3);

            // The callback routes the coroutine's result to handleShareResult.
            CoroutineLauncher.launch(ViewModelScopes.scopeOf(viewModel), viewModel.dispatcher, new UploadLinkCoroutine(callback, viewModel, token, null, (byte) 5), 2);
            return;
        }
        if (link instanceof ShareSecretResult) {
            showLoadingDialog();
            FileSearchViewModel viewModel2 = (FileSearchViewModel) this.viewModelLazy.getValue();
            String token = ((ShareSecretResult) link).token;
            String secret = ((ShareSecretResult) link).secret;
            ShareFileContinuation callback = 
                new ShareFileContinuation(1, this, ShareLinkActivity.class, "handleShareResult",
                    "handleShareResult(Lcom/valrirel/data/model/DataModelResult;)V", 0, (byte) 4);

            CoroutineLauncher.launch(ViewModelScopes.scopeOf(viewModel2), viewModel2.dispatcher, new ShareFileTask(callback, viewModel2, token, secret, null, (byte) 3), 2);
            return;
        }
        // The URI is not a share link, so it is handed to DocumentResolver and this activity
        // closes.
        if (link == null) {
            DocumentResolver.openUri(this, data);
            finish();
            return;
        }
        // Only the two share results and null are expected from the parser.
        Branches.unreachable();
    }

    // ── API result handler ───────────────────────────────────────────────────

    public final void handleShareResult(ApiResult dataModelResult) {
        // Cleared in every outcome so a later showLoadingDialog builds a new dialog.
        AppDialog dialog = this.loadingDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
        this.loadingDialog = null;
        String string;
        if (dataModelResult instanceof ApiSuccess) {
            PendingShare share = (PendingShare) ((ApiSuccess) dataModelResult).value;
            // Kept so cleanupAndFinish can delete the downloaded file's directory.
            this.pendingShare = share;

            LinkDialogs.showActionSheet(
                this,
                share.fileName,
                CollectionHelpers.listOf(
                    new ActionItem[]{
                        new ActionItem(Objects.requireNonNull(getString(R.string.share_action_add_to_cloud)), R.drawable.ic_cloud, new AddToCloudListener(this, share, (byte) 4), false, 8),
                        new ActionItem(Objects.requireNonNull(getString(R.string.share_action_save_downloads)), R.drawable.ic_folder, new ShareActionListener(this, (byte) 0), false, 8),
                    }
                ),
                new ShareActionListener(this, (byte) 1)
            );
            return;
        }
        if (dataModelResult instanceof ApiFailure) {
            BaseInvoker error = ((ApiFailure) dataModelResult).error;
            // Expired and revoked links share one message, and any unrecognised error falls back
            // to the invalid-link text.
            if ((error instanceof LinkExpired) || (error instanceof LinkRevoked)) {
                string = getString(R.string.share_link_expired);
            } else if (error instanceof NetworkError) {
                string = getString(R.string.share_link_network);
            } else {
                string = getString(R.string.share_link_invalid);
            }

            ConnectionPoolFactory builder = new ConnectionPoolFactory(this);
            DialogParams params = (DialogParams) builder.params;
            params.title = params.context.getText(R.string.share_link_error_title);
            params.message = string;
            builder.setPositiveButton(R.string.action_ok, new ErrorDismissListener(this, (byte) 7));
            params.onDismiss = new ErrorCancelListener(this);
            builder.show();
            return;
        }
        Branches.unreachable();
    }

    /**
     * Deletes the whole parent directory of the shared file, so that file must live in a directory
     * holding nothing else to keep.
     */
    public final void cleanupAndFinish() {
        PendingShare share = this.pendingShare;
        if (share != null) {
            File parentDir = share.file.getParentFile();
            if (parentDir != null) {
                FileHelpers.deleteRecursively(parentDir);
            }
        }
        this.pendingShare = null;
        finish();
    }

    /**
     * Returns early while a dialog is showing, so repeated calls never stack loading dialogs. The
     * dialog cannot be cancelled by the user.
     */
    public final void showLoadingDialog() {
        Dialog dialog = this.loadingDialog;
        if (dialog != null && dialog.isShowing()) {
            return;
        }
        ConnectionPoolFactory builder = new ConnectionPoolFactory(this);
        String string = getString(R.string.share_loading);
        DialogParams params = (DialogParams) builder.params;
        params.message = string;
        params.cancelable = false;
        this.loadingDialog = builder.show();
    }
}
