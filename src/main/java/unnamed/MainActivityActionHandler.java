/*
 * Turns MainActivity callbacks into UI and upload work, with the behaviour picked by kind. Cases
 * taking an ApiResult show toasts or, for a guest token, a QR code dialog; cases taking a list of
 * files upload them, build a type-selection dialog, confirm profile links or look for protected
 * files. Kinds chain: kind 4 gives ProfileLinksCallback kind 0, which calls splitDivergedFiles
 * with a kind 6 handler, and kind 6 gives ProfileLinksCallback kind 1, whose upload coroutine
 * reports to a kind 7 handler. Each case returns Unit.INSTANCE unless it throws.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.api.FileType;
import com.valrirel.api.IssueGuestTokenResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.jvm.internal.TypeIntrinsics;
import kotlin.jvm.internal.markers.KMappedMarker;
import kotlin.jvm.internal.markers.KMutableMap;

/**
 * One callback type whose behaviour depends on kind. Each case casts argument to the type that kind
 * expects, so building this with the wrong kind for a callback ends in a ClassCastException.
 */
public final class MainActivityActionHandler implements Function1<Object, Unit> {

    public final MainActivity activity;
    /**
     * Chooses the case in invoke; 0 through 6 each have their own case, and 7 or any other value
     * falls to the default.
     */
    public final byte kind;

    public MainActivityActionHandler(MainActivity activity, byte kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Unit invoke(Object argument) {
        byte kind = this.kind;
        MainActivity activity = this.activity;
        Unit unit = Unit.INSTANCE;
        switch (kind) {
            case 0: {
                ApiResult result = (ApiResult) argument;
                // Only failures are reported; a success, or any other result, does nothing here.
                if (result instanceof ApiFailure) {
                    ApiError error = ((ApiFailure) result).error;
                    Toasts.show(activity,
                            R.string.toast_sync_failed,
                            new Object[]{
                                    ApiErrors.errorMessage(error)
                            },
                            3000L);
                }
                return unit;
            }
            case 1: {
                List<FileItem> flagged = (List<FileItem>) argument;
                // Uploads one file at a time in list order; an empty list uploads nothing.
                for (FileItem file : flagged) {
                    activity.uploadLocalFile(file);
                }
                return unit;
            }
            case 2: {
                ApiResult result = (ApiResult) argument;
                if (result instanceof ApiSuccess) {
                    ApiSuccess success = (ApiSuccess) result;
                    // The link is baseUrl() followed directly by upload?guest_token= and the
                    // token, with no separator added, and a RefreshCallback of kind 1 goes to the
                    // dialog.
                    activity.showQrCodeDialog(
                            "Upload Files",
                            UrlConfig.baseUrl() + "upload?guest_token=" + ((IssueGuestTokenResponse) success.value).getToken(),
                            "Scan this QR code to upload files from another device.",
                            new RefreshCallback(activity, (byte) 1));
                } else {
                    // Any result that is neither success nor failure counts as impossible, and the
                    // handler throws there.
                    if (!(result instanceof ApiFailure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ApiFailure failure = (ApiFailure) result;
                    ApiError error = failure.error;
                    Toasts.show(activity,
                            R.string.toast_guest_token_failed,
                            new Object[]{
                                    ApiErrors.errorMessage(error)
                            },
                            3000L);
                }
                return unit;
            }
            case 3: {
                List<FileItem> files = (List<FileItem>) argument;
                // Files with a null fileType are dropped here, so they never get a count or a
                // checkbox.
                ArrayList<FileType> types = new ArrayList<>();
                for (FileItem item : files) {
                    FileType type = item.fileType;
                    if (type != null) {
                        types.add(type);
                    }
                }
                // Counts files per type in first-seen order, one mutable IntRef per type; for
                // types A, B, A the map ends as A to 2 and B to 1.
                LinkedHashMap counts = new LinkedHashMap<>();
                for (FileType type : types) {
                    Object value = counts.get(type);
                    if (value == null && !counts.containsKey(type)) {
                        value = new Ref.IntRef();
                    }
                    Ref.IntRef counter = (Ref.IntRef) value;
                    counter.element++;
                    counts.put(type, counter);
                }
                // Replace each accumulator with its plain count
                for (Map.Entry entry : (Set<Map.Entry>) counts.entrySet()) {
                    // Check left from a Kotlin cast to a mutable entry; LinkedHashMap's own
                    // entries are plain Java entries and pass it.
                    if (entry instanceof KMappedMarker && !(entry instanceof KMutableMap.Entry)) {
                        TypeIntrinsics.throwCce(entry, "kotlin.collections.MutableMap.MutableEntry");
                        throw null;
                    }
                    // After this loop every value is an Integer, which the cast when reading
                    // counts below relies on.
                    entry.setValue(((Ref.IntRef) entry.getValue()).element);
                }
                TypeIntrinsics.asMutableMap(counts);
                // The layout is inflated with no parent and attached to the dialog through setView
                // below.
                View view = activity.getLayoutInflater().inflate(R.layout.dialog_initial_upload, null);
                LinearLayout layout = view.findViewById(R.id.upload_type_options);
                LinkedHashMap<FileType, CheckBox> checkBoxMap = new LinkedHashMap<>();
                // Checkboxes follow the order of FileCategory.entries, not the order of the
                // files. Options without a type, or with no matching files, get no checkbox.
                Iterator iterator = FileCategory.entries.iterator();
                while (iterator.hasNext()) {
                    FileCategory category = (FileCategory) iterator.next();
                    FileType fileType = category.fileType;
                    if (fileType == null) {
                        continue;
                    }
                    Integer count = (Integer) counts.get(fileType);
                    if (count != null) {
                        CheckBox checkBox = new CheckBox(activity);
                        checkBox.setText(activity.getString(R.string.initial_upload_type_count, category.label, count));
                        // Each checkbox starts checked, so every counted type is selected until
                        // the user clears it.
                        checkBox.setChecked(true);
                        checkBoxMap.put(fileType, checkBox);
                        layout.addView(checkBox);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(builder.getContext().getText(R.string.title_upload_existing_files));
                builder.setView(view);
                builder.setNegativeButton(R.string.action_skip, null);
                // Skip has no listener and only closes the dialog; Upload gets the full file list
                // plus the type-to-checkbox map to read the choices from.
                builder.setPositiveButton(R.string.action_upload, new SelectionClickListener(files, checkBoxMap, activity, (byte) 1));
                AlertDialog dialog = builder.create();
                // The show listener gets the dialog and the same checkbox map as the Upload
                // button.
                dialog.setOnShowListener(new UploadDialogShowListener(activity, dialog, checkBoxMap));
                dialog.show();
                return unit;
            }
            case 4: {
                List<FileItem> flagged = (List<FileItem>) argument;
                // An empty list shows no dialog at all.
                if (!flagged.isEmpty()) {
                    ArrayList<String> names = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(flagged, 10));
                    for (FileItem file : flagged) {
                        names.add(file.name);
                    }
                    // The dialog lists only names, while ProfileLinksCallback kind 0 keeps the
                    // full flagged list for splitDivergedFiles.
                    ConfirmDialogs.showListConfirmation(activity,
                            R.string.profile_links_upload_message,
                            R.string.profile_links_upload_action,
                            names,
                            new SimpleAction((byte) 6),
                            new ProfileLinksCallback(activity, flagged, (byte) 0));
                }
                return unit;
            }
            case 5: {
                ApiResult result = (ApiResult) argument;
                if (result instanceof ApiSuccess) {
                    ApiSuccess success = (ApiSuccess) result;
                    // The success value is joined into the text as is, so a value of 3 reads
                    // Updated 3 profile link(s).
                    Toasts.show(activity, "Updated " + success.value + " profile link(s)", 3000L);
                } else {
                    if (!(result instanceof ApiFailure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ApiFailure failure = (ApiFailure) result;
                    ApiError error = failure.error;
                    Toasts.show(activity, "Profile update failed: ".concat(ApiErrors.errorMessage(error)), 3000L);
                }
                return unit;
            }
            case 6: {
                List<FileItem> flagged = (List<FileItem>) argument;
                if (!flagged.isEmpty()) {
                    // Finds the first protected file, or null when there is none; for files a, b
                    // and c where b and c are protected, match is b.
                    Object match = null;
                    Iterator iterator = flagged.iterator();
                    while (iterator.hasNext()) {
                        Object next = iterator.next();
                        if (((FileItem) next).isProtected) {
                            match = next;
                            break;
                        }
                    }
                    // runIfFlagged gets that file, possibly null, and a callback that uploads the
                    // whole flagged list, not only the match.
                    activity.runIfFlagged((FileItem) match, new ProfileLinksCallback(activity, flagged, (byte) 1));
                }
                return unit;
            }
            default: {
                // Reached by kind 7 from ProfileLinksCallback and by any kind outside 0 to 6; a
                // success reports the size of the returned ItemList.
                ApiResult result = (ApiResult) argument;
                if (result instanceof ApiSuccess) {
                    ApiSuccess success = (ApiSuccess) result;
                    Toasts.show(activity, R.string.toast_profile_links_uploaded,
                            new Object[]{
                                    ((ItemList) success.value).items.size()
                            },
                            3000L);
                } else {
                    if (!(result instanceof ApiFailure)) {
                        throw new NoWhenBranchMatchedException();
                    }
                    ApiFailure failure = (ApiFailure) result;
                    ApiError error = failure.error;
                    // Failures here stay on screen for 5000 ms, against 3000 ms in the other
                    // cases.
                    Toasts.show(activity, R.string.toast_profile_links_upload_failed, new Object[]{ApiErrors.errorMessage(error)}, 5000L);
                }
                return unit;
            }
        }
    }
}
