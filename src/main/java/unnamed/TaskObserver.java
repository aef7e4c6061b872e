/*
 * Collects one of three flows for the task recognition screen, picked by the type byte: a busy
 * flag, the current job, or the list of point files. The busy and job modes both set the toolbar
 * progress bar by the same rule: it is visible when the view model is processing or the job is
 * pending or running, and each mode reads the other value from the view model. Each mode returns
 * Unit. The paths that touch views throw an uninitialized-property error if binding is not yet
 * set.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.valrirel.TaskRecognitionActivity;
import com.valrirel.api.TaskJob;
import com.valrirel.api.TaskJobStatus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.Continuation;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.flow.FlowCollector;

public final class TaskObserver implements FlowCollector {
    public final byte type;
    public final TaskRecognitionActivity activity;

    public TaskObserver(TaskRecognitionActivity activity, byte type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        byte mode = this.type;
        Unit done = Unit.INSTANCE;
        TaskRecognitionActivity screen = this.activity;
        switch (mode) {
            case 0: {
                boolean isBusy = ((Boolean) value).booleanValue();
                TaskJob job = (TaskJob) screen.getViewModel().getStatus().getValue();
                // A missing job counts as not in progress, so the bar follows the busy flag alone.
                boolean isJobInProgress = job != null && (job.getStatus() == TaskJobStatus.PENDING ||
                                                          job.getStatus() == TaskJobStatus.RUNNING);
                ToolbarBinding toolbarBinding = screen.binding;
                if (toolbarBinding != null) {
                    ProgressBar progressBar = (ProgressBar) toolbarBinding.progress;
                    progressBar.setVisibility(isBusy || isJobInProgress ? View.VISIBLE : View.GONE);
                    return done;
                }
                // Touching binding before it is set throws instead of skipping the update.
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            case 1: {
                TaskJob job2 = (TaskJob) value;
                if (job2 != null) {
                    // The id is kept so that a later null job can be told apart from the initial
                    // empty state.
                    screen.lastJobId = job2.getId();
                    screen.renderJobState(job2);
                    boolean isUploading = ((Boolean) screen.getViewModel().getProcessing().getValue()).booleanValue();
                    boolean jobIsPendingOrRunning = job2.getStatus() == TaskJobStatus.PENDING ||
                                                    job2.getStatus() == TaskJobStatus.RUNNING;
                    ToolbarBinding toolbarBinding2 = screen.binding;
                    if (toolbarBinding2 != null) {
                        ProgressBar progressBar2 = (ProgressBar) toolbarBinding2.progress;
                        progressBar2.setVisibility(isUploading || jobIsPendingOrRunning ? View.VISIBLE : View.GONE);
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                } else if (screen.lastJobId != null && screen.selectedFile == null) {
                    screen.finish();
                }
                return done;
            }
            default: {
                List tasks = (List) value;
                ToolbarBinding toolbarBinding3 = screen.binding;
                if (toolbarBinding3 != null) {
                    // The list is looked up inside the first child of the content frame. It is
                    // used only when that child is a ConstraintLayout, pointsListId is not -1, and
                    // the view and its adapter exist; otherwise the update is dropped.
                    View rootView = ((FrameLayout) toolbarBinding3.content).getChildAt(0);
                    ConstraintLayout constraintLayout =
                            rootView instanceof ConstraintLayout ? (ConstraintLayout) rootView : null;
                    if (constraintLayout != null) {
                        int listId = screen.pointsListId;
                        if (listId != -1) {
                            RecyclerView recyclerView =
                                    (RecyclerView) constraintLayout.findViewById(listId);
                            if (recyclerView != null) {
                                // Tasks are reordered by moveTaskToFront with savedCupFileId
                                // before they are shown.
                                ArrayList sorted = TaskRecognitionActivity.moveTaskToFront(tasks,
                                        screen.savedCupFileId);
                                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                                PointsFileListAdapter taskAdapter = adapter instanceof PointsFileListAdapter ? (PointsFileListAdapter) adapter : null;
                                if (taskAdapter != null) {
                                    String pendingFile = screen.pendingCupFileId;
                                    List wrappedSorted =
                                            CollectionsKt.plus((java.util.Collection) CollectionsKt.listOf((Object) null), (Iterable) sorted);
                                    taskAdapter.items = wrappedSorted;
                                    // Selection follows pendingCupFileId, and the whole list is
                                    // redrawn through notifyDataSetChanged.
                                    taskAdapter.selectedId = pendingFile;
                                    taskAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    return done;
                }
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
    }
}
