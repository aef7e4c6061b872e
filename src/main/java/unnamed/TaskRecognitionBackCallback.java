/*
 * Runs the back-press cleanup for the task recognition screen through its FileSearchViewModel,
 * launching coroutines in the view model's scope on the view model's dispatcher. Whether the
 * screen finishes right away or later depends on the job status held by the view model.
 */
package unnamed;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelKt;

import com.valrirel.TaskRecognitionActivity;
import com.valrirel.api.TaskJob;
import com.valrirel.api.TaskJobStatus;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Back on the task screen closes it as its close item does: the task file made here is deleted,
 * and a job still pending or running is cancelled on the server before the screen finishes.
 */
public final class TaskRecognitionBackCallback extends OnBackPressedCallback {
    public final TaskRecognitionActivity activity;

    public TaskRecognitionBackCallback(TaskRecognitionActivity activity) {
        // Passing true registers the callback as enabled, so it takes every back press while it is
        // added to the dispatcher.
        super(true);
        this.activity = activity;
    }

    @Override
    public void handleOnBackPressed() {
        TaskRecognitionActivity screen = this.activity;
        FileSearchViewModel viewModel = screen.getViewModel();
        SelectedFile selectedFile = screen.selectedFile;
        if (selectedFile != null) {
            // Runs only when the screen still holds a SelectedFile, which TaskRecognitionCallback
            // stores when a draft is saved. Byte 3 picks the BackgroundJobCoroutine kind that is
            // used here.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                    new BackgroundJobCoroutine(viewModel, selectedFile, null, (byte) 3));
        }
        // The status flow's current value is read once. Null means no job is known, and the screen
        // then finishes at once.
        TaskJob job = (TaskJob) viewModel.getStatus().getValue();
        if (job != null && (job.getStatus() == TaskJobStatus.PENDING || job.getStatus() == TaskJobStatus.RUNNING)) {
            // The cancel request gets a kind 0 TaskRecognitionCallback, which finishes the screen
            // when the answer arrives, success or not.
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                    new SubmitEmailCoroutine(viewModel, job.getId(), new TaskRecognitionCallback(screen, (byte) 0), null));
            // Returning here leaves finish() to that callback, so the screen stays open until the
            // cancel request has answered.
            return;
        }
        screen.finish();
    }
}
