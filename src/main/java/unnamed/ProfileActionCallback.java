/*
 * Reacts to the outcome of profile operations started from MainActivity by showing toasts, dialogs
 * and share sheets. Some branches chain further work. A downloaded .prf file starts a links lookup
 * whose callback uses kind 4. A non-empty links list under kind 5 starts a download whose callback
 * uses kind 6, which falls to the default branch. Every branch returns Unit, so the object fits as
 * a Function1 callback.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.valrirel.MainActivity;
import com.valrirel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import androidx.lifecycle.ViewModelKt;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/* Handles the result of a profile action; the kind selects which action the result belongs to. */
public final class ProfileActionCallback implements Function1<Object, Unit> {
    /**
     * Chooses both the invoke branch and the expected value type; 6 and any other unlisted value
     * reach the default branch.
     */
    public final byte kind;
    public final MainActivity activity;
    /**
     * The file the result is about; its name appears in toasts and share texts, and it is the item
     * refreshed after links work.
     */
    public final FileItem profile;

    public ProfileActionCallback(MainActivity activity, FileItem profile, byte kind) {
        this.kind = kind;
        this.activity = activity;
        this.profile = profile;
    }

    /**
     * The type of value depends on kind: ApiResult for 0, 3 and default, a String link for 1 and 2, a
     * List of FileItem for 4 and 5. A wrong pairing fails with ClassCastException.
     */
    @Override
    public final Unit invoke(Object value) {
        byte kind = this.kind;
        MainActivity activity = this.activity;
        Unit done = Unit.INSTANCE;
        FileItem profile = this.profile;
        switch (kind) {
            case 0: {
                // Throughout this class, success toasts pass 3000 and failure toasts pass 5000 as
                // the last argument.
                ApiResult result = (ApiResult) value;
                if (result instanceof ApiSuccess) {
                    Toasts.show(activity, R.string.toast_downloaded, new Object[]{profile.name}, 3000L);
                    FileItem downloaded = (FileItem) ((ApiSuccess) result).value;
                    // For a downloaded .prf profile, look up the files it links to.
                    if (StringsKt.endsWith(downloaded.name, ".prf", true)) {
                        FileSearchViewModel viewModel = activity.getViewModel();
                        // The new callback carries the downloaded item, not the original profile,
                        // so later refreshes target the .prf file.
                        ProfileActionCallback callback = new ProfileActionCallback(activity, downloaded, (byte) 4);
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                                new ProfileLinksLookupCoroutine(viewModel, downloaded, callback, null, (byte) 0));
                    }
                    return done;
                }
                // An ApiResult that is neither success nor failure counts as impossible.
                if (!(result instanceof ApiFailure)) {
                    throw new NoWhenBranchMatchedException();
                }
                // The failure toast shows the profile name together with the error text.
                Toasts.show(activity, R.string.toast_download_failed,
                        new Object[]{profile.name, ApiErrors.errorMessage(((ApiFailure) result).error)}, 5000L);
                return done;
            }
            case 1: {
                String link = (String) value;
                String title = "Share " + profile.name;
                String hint = activity.getString(R.string.share_qr_hint);
                // The link is shown as a QR code under the title "Share <name>", with
                // SimpleCallback kind 5 passed as the dialog's callback.
                activity.showQrCodeDialog(title, link, hint, new SimpleCallback((byte) 5));
                return done;
            }
            case 2: {
                Object[] args = new Object[2];
                String link = (String) value;
                String name = profile.name;
                args[0] = name;
                args[1] = link;
                // The share text is built from the profile name and link as format arguments 0 and
                // 1; the name also becomes the subject.
                String message = activity.getString(R.string.share_link_message, args);
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", message);
                intent.putExtra("android.intent.extra.SUBJECT", name);
                activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_send_link)));
                return done;
            }
            case 3: {
                String name = profile.name;
                ApiResult result = (ApiResult) value;
                if (result instanceof ApiSuccess) {
                    Uri uri;
                    try {
                        // The authority must match a FileProvider declared as the package name
                        // plus ".fileprovider". getUriForFile throws for a file outside its
                        // configured paths, and that is reported as a failed share.
                        uri = FileProvider.getUriForFile(activity,
                                activity.getApplicationContext().getPackageName() + ".fileprovider",
                                (File) ((ApiSuccess) result).value);
                    } catch (Exception e) {
                        // A URI failure ends the branch with the same toast as a failed result.
                        Toasts.show(activity, R.string.share_file_failed, new Object[]{name}, 5000L);
                        return done;
                    }
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("application/octet-stream");
                    intent.putExtra("android.intent.extra.STREAM", uri);
                    intent.putExtra("android.intent.extra.TEXT", activity.getString(R.string.share_file_message));
                    intent.putExtra("android.intent.extra.SUBJECT", name);
                    // Grant read access to the shared URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    activity.startActivity(Intent.createChooser(intent,
                            activity.getString(R.string.share_send_file)));
                    return done;
                }
                if (!(result instanceof ApiFailure)) {
                    throw new NoWhenBranchMatchedException();
                }
                Toasts.show(activity, R.string.share_file_failed, new Object[]{name}, 5000L);
                return done;
            }
            case 4: {
                List list = (List) value;
                // An empty links list needs no dialog, so the profile state is refreshed at once.
                if (list.isEmpty()) {
                    activity.refreshFileState(profile, false);
                } else {
                    // Collects only the names for display, in a list presized to the input size.
                    ArrayList names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(list, 10));
                    Iterator iterator = list.iterator();
                    while (iterator.hasNext()) {
                        names.add(((FileItem) iterator.next()).name);
                    }
                    // The dialog gets the names to show plus two actions: FileItemAction kind 10
                    // bound to the profile, and DeferredAction holding the full list.
                    ConfirmDialogs.showListConfirmation(activity, R.string.profile_links_download_message,
                            R.string.profile_links_download_action, names, new FileItemAction(activity, profile, (byte) 10),
                            new DeferredAction(activity, list, profile));
                }
                return done;
            }
            case 5: {
                List list = (List) value;
                if (list.isEmpty()) {
                    activity.refreshFileState(profile, false);
                } else {
                    FileSearchViewModel viewModel = activity.getViewModel();
                    ProfileActionCallback callback = new ProfileActionCallback(activity, profile, (byte) 6);
                    // Downloads the linked files on the view model's dispatcher; the result comes
                    // back to the default branch through kind 6.
                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                            new ProfileLinksDownloadCoroutine(callback, viewModel, list, null, (byte) 3));
                }
                return done;
            }
            default: {
                ApiResult result = (ApiResult) value;
                if (result instanceof ApiSuccess) {
                    // The success value is an ItemList whose item count fills the toast.
                    Toasts.show(activity, R.string.toast_profile_links_downloaded,
                            new Object[]{((ItemList) ((ApiSuccess) result).value).items.size()}, 3000L);
                    activity.refreshFileState(profile, false);
                    return done;
                }
                if (!(result instanceof ApiFailure)) {
                    throw new NoWhenBranchMatchedException();
                }
                Toasts.show(activity, R.string.toast_profile_links_download_failed,
                        new Object[]{ApiErrors.errorMessage(((ApiFailure) result).error)}, 5000L);
                return done;
            }
        }
    }
}
