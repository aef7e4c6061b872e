/*
 * Handles results returned to TaskRecognitionActivity, with a mode byte chosen at construction
 * deciding how. Mode 0 reads and clears the activity's selected task, then on RESULT_OK asks the
 * view model to add it as a task file. Other modes read a capture type extra: photo results build
 * a points-file picker screen in code and swap it into the activity content, while QR and link
 * results launch a recognition coroutine on the view model's scope. Each path that needs the
 * network first checks refreshRequired and shows a toast instead.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.lifecycle.ViewModelKt;

import com.google.android.material.button.MaterialButton;
import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;
import com.valrirel.api.FileType;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Activity result callback of TaskRecognitionActivity: mode 0 adds the selected task file,
 * any other mode handles the result of the task capture screen (photo, gallery, QR code or SeeYou link).
 */
public final class TaskCaptureResultHandler implements ActivityResultCallback {
    /**
     * 0 selects the add-task path; every other value selects the capture path.
     */
    public final byte mode;
    public final TaskRecognitionActivity activity;

    public TaskCaptureResultHandler(TaskRecognitionActivity activity, byte mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object output) {

        switch (mode) {
            case 0: {
                ActivityResult result = (ActivityResult) output;

                // Both values are read before the task is cleared, so a cancel still drops the
                // selection; selectedFile is left as is.
                final FileItem task = activity.selectedTask;
                final SelectedFile preview = activity.selectedFile;
                activity.selectedTask = null;

                // Only a go-ahead from the diff screen adds the task; Back from it cancels.
                if (result.getResultCode() != android.app.Activity.RESULT_OK) {
                    return;
                }

                // Either being null ends the handler without adding anything, after the selection
                // has already been cleared.
                if (task == null || preview == null) {
                    return;
                }

                String taskName = task.name;

                // The task name and preview file travel with the callback passed to addFile.
                activity.getViewModel().addFile(taskName, FileType.TASK, new ConfirmTaskCallback(activity, taskName, preview));
                return;
            }
            default: {
                ActivityResult result = (ActivityResult) output;

                if (result.getResultCode() != android.app.Activity.RESULT_OK) {
                    // A cancelled capture closes the activity only when previewShown is set;
                    // otherwise the activity stays open.
                    if (activity.previewShown) {
                        activity.finish();
                    }
                    return;
                }

                android.content.Intent data = result.getData();
                // A missing intent or type extra ends the handler silently; the type picks one of
                // four branches, and unknown types do nothing.
                String captureType = data != null ? data.getStringExtra("task_capture_result_type") : null;

                if (captureType == null) return;

                switch (captureType) {
                    case "camera":
                    case "gallery": {
                        final android.net.Uri photoUri = data.getData();
                        // Camera and gallery results share one path and both need a URI in the
                        // intent data.
                        if (photoUri == null) return;

                        String displayName = data.getStringExtra("task_capture_display_name");

                        // Checked before the name and extension, so offline use shows the offline
                        // toast even for an unsupported file.
                        if (activity.getViewModel().refreshRequired.getValue()) {
                            android.widget.Toast.makeText(activity, R.string.error_task_photo_offline, android.widget.Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The name falls back from the extra, to the name looked up from the URI,
                        // to a fixed default, so ext is always derived from some string.
                        if (displayName == null) {
                            displayName = SafDocumentKt.fileNameFromUri(activity, photoUri);
                            if (displayName == null) displayName = "briefing.jpg";
                        }
                        // The extension is the text after the last dot, lowercased with the root
                        // locale; a name without a dot gives an empty string, which the list
                        // rejects. Example: "Task.JPG" gives "jpg" and passes, while "task.gif"
                        // shows the unsupported toast.
                        String ext = StringsKt.substringAfterLast(displayName, '.', "").toLowerCase(java.util.Locale.ROOT);
                        if (!ArraysKt.asList(new String[]{"jpg", "jpeg", "png", "heic", "webp"}).contains(ext)) {
                            android.widget.Toast.makeText(activity, R.string.error_unsupported_photo_type, android.widget.Toast.LENGTH_LONG).show();
                            return;
                        }

                        // Show the points file picker
                        activity.savedCupFileId = activity.pendingCupFileId = activity.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("task_recognition_cup_file_id", null);

                        // The picker screen is built in code: a heading, a divider, a list and a
                        // continue button inside a full-size ConstraintLayout.
                        androidx.constraintlayout.widget.ConstraintLayout layout = new androidx.constraintlayout.widget.ConstraintLayout(activity);
                        layout.setId(View.generateViewId());
                        layout.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT
                        ));

                        android.widget.TextView heading = new android.widget.TextView(activity);
                        heading.setId(View.generateViewId());
                        heading.setText(activity.getString(R.string.title_select_points_file));
                        heading.setTextSize(20f);
                        heading.setTypeface(null, android.graphics.Typeface.BOLD);
                        heading.setGravity(Gravity.START);
                        heading.setTextAlignment(TextView.TEXT_ALIGNMENT_VIEW_START);
                        heading.setPadding(
                            GeneralUtils.dpToPx(activity, 20),
                            GeneralUtils.dpToPx(activity, 20),
                            GeneralUtils.dpToPx(activity, 20),
                            GeneralUtils.dpToPx(activity, 16)
                        );

                        android.view.View divider = activity.createDivider();
                        divider.setId(View.generateViewId());

                        activity.pointsListId = View.generateViewId();
                        androidx.recyclerview.widget.RecyclerView recyclerView = new androidx.recyclerview.widget.RecyclerView(activity);
                        recyclerView.setId(activity.pointsListId);
                        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(activity));

                        MaterialButton continueButton = new MaterialButton(activity, null);
                        continueButton.setId(View.generateViewId());
                        continueButton.setText(activity.getString(R.string.action_continue));
                        // The continue listener captures the photo URI and resolved name, so they
                        // travel with the button rather than in activity fields.
                        continueButton.setOnClickListener(new ContinueClickListener(activity, photoUri, displayName, (byte) 3));

                        // The adapter gets texts for a no-points-file row and a
                        // TaskRecognitionCallback in mode 4.
                        PointsFileListAdapter adapter = new PointsFileListAdapter(
                            java.util.Objects.requireNonNull(activity.getString(R.string.option_no_points_file)),
                            java.util.Objects.requireNonNull(activity.getString(R.string.msg_no_points_file_hint)),
                            new TaskRecognitionCallback(activity, (byte) 4)
                        );
                        recyclerView.setAdapter(adapter);

                        java.util.List files = activity.getViewModel().getPointsFiles().getValue();

                        // Forget the saved points file if it is no longer in the list
                        String pendingId = activity.pendingCupFileId;
                        // Linear search for the pending id; if no file's remoteId matches,
                        // pendingCupFileId is cleared so nothing is preselected, while
                        // savedCupFileId keeps the old value.
                        if (pendingId != null) {
                            java.util.Iterator iter = files.iterator();
                            while (true) {
                                if (!iter.hasNext()) { activity.pendingCupFileId = null; break; }
                                FileItem file = (FileItem) iter.next();
                                if (Intrinsics.areEqual(file.remoteId, pendingId)) { break; }
                            }
                        }
                        // Ordering uses savedCupFileId, which the search above never clears.
                        java.util.List sorted = TaskRecognitionActivity.moveTaskToFront(files, activity.savedCupFileId);
                        String selectedId = activity.pendingCupFileId;
                        // A null entry is put before the sorted files as the first row; example:
                        // two files give three rows, the null row first.
                        adapter.items = CollectionsKt.plus((java.util.Collection) CollectionsKt.listOf((Object) null), (Iterable) sorted);
                        adapter.selectedId = selectedId;
                        adapter.notifyDataSetChanged();

                        // MATCH_CONSTRAINT lets the start and end constraints size the view.
                        ConstraintLayout.LayoutParams headingParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        layout.addView(heading, headingParams);
                        ConstraintLayout.LayoutParams dividerParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, GeneralUtils.dpToPx(activity, 1));
                        layout.addView(divider, dividerParams);
                        ConstraintLayout.LayoutParams listParams = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.MATCH_CONSTRAINT);
                        layout.addView(recyclerView, listParams);
                        layout.addView(continueButton, new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT));
                        // The set is cloned after all four views are added, since connect works on
                        // their ids in the layout; heading, divider and list stack from the top,
                        // the list stretching to 16dp above the button, which sits 16dp from the
                        // bottom with 48dp side margins.
                        ConstraintSet constraints = new ConstraintSet();
                        constraints.clone(layout);
                        constraints.connect(heading.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
                        constraints.connect(heading.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                        constraints.connect(heading.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                        constraints.connect(divider.getId(), ConstraintSet.TOP, heading.getId(), ConstraintSet.BOTTOM);
                        constraints.connect(divider.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                        constraints.connect(divider.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                        constraints.connect(recyclerView.getId(), ConstraintSet.TOP, divider.getId(), ConstraintSet.BOTTOM);
                        constraints.connect(recyclerView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                        constraints.connect(recyclerView.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                        constraints.connect(recyclerView.getId(), ConstraintSet.BOTTOM, continueButton.getId(), ConstraintSet.TOP, GeneralUtils.dpToPx(activity, 16));
                        constraints.connect(continueButton.getId(), ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM, GeneralUtils.dpToPx(activity, 16));
                        constraints.connect(continueButton.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START, GeneralUtils.dpToPx(activity, 48));
                        constraints.connect(continueButton.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END, GeneralUtils.dpToPx(activity, 48));
                        constraints.applyTo(layout);

                        // The constraints are already applied to the views, so the layout's own
                        // set is cleared before the relayout and the content swap.
                        layout.setConstraintSet(null);
                        layout.requestLayout();
                        TaskRecognitionActivity.replaceContent(activity.binding.content, layout);
                        break;
                    }
                    case "qr": {
                        String qrPayload = data.getStringExtra("task_capture_qr_payload");
                        if (qrPayload == null) return;

                        if (activity.getViewModel().refreshRequired.getValue()) {
                            android.widget.Toast.makeText(activity, R.string.error_task_qr_offline, android.widget.Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The flag and the starting message are set before the coroutine is
                        // launched.
                        activity.startedFromLink = true;
                        activity.showMessage(activity.getString(R.string.msg_task_recognition_starting));
                        FileSearchViewModel viewModel = activity.getViewModel();
                        TaskRecognitionCallback callback = new TaskRecognitionCallback(activity, (byte) 3);
                        // The coroutine runs on the view model's scope with its dispatcher, so it
                        // is cancelled with the view model rather than the activity;
                        // CancellableCall mode 1 takes the QR payload.
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                                new CancellableCall(viewModel, callback, qrPayload, null, (byte) 1));
                        break;
                    }
                    case "seeyou_link": {
                        // Same flow as the QR branch, but with a LinkTaskCallback and
                        // CancellableCall mode 0 for the link text.
                        String taskLink = data.getStringExtra("task_capture_seeyou_task_link");
                        if (taskLink == null) return;

                        if (activity.getViewModel().refreshRequired.getValue()) {
                            android.widget.Toast.makeText(activity, R.string.error_task_link_offline, android.widget.Toast.LENGTH_SHORT).show();
                            return;
                        }
                        activity.startedFromLink = true;
                        activity.showMessage(activity.getString(R.string.msg_task_recognition_starting));
                        FileSearchViewModel viewModel = activity.getViewModel();
                        LinkTaskCallback callback = new LinkTaskCallback(activity, true);
                        BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                                new CancellableCall(viewModel, callback, taskLink, null, (byte) 0));
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
