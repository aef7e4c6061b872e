/*
 * Runs a screen that takes a task file or link through recognition, preview and upload, and
 * redraws one content frame for each stage. onCreate binds the layout, registers two result
 * launchers, and starts a link import or a restore of the active job through the view model.
 * renderJobState turns each job status into a screen: a progress message, a preview of the draft
 * file, or a failure page built from the recognized data. showPreview reads and parses the task
 * file, picks the title and warnings, and adds a file-name field and an upload button.
 * renderTaskPreview and createMessageBanner build the task and warning views that both screens
 * share. binding, selectedFile and draftJobId are fields shared by these methods, and binding must
 * be set by onCreate before any of them draws.
 */
package com.valrirel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.valrirel.api.RecognizedTaskData;
import com.valrirel.api.TaskJob;
import com.valrirel.api.TaskJobStatus;
import com.valrirel.api.TaskObservationZone;
import com.valrirel.api.TaskPoint;
import com.valrirel.api.TaskPointWarning;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import unnamed.TaskRecognitionCallback;
import unnamed.BackgroundJobCoroutine;
import unnamed.CancellableCall;
import unnamed.ClickListener;
import unnamed.CommonHelpers;
import unnamed.ContinueClickListener;
import unnamed.FileItem;
import unnamed.FileSearchViewModel;
import unnamed.GeneralUtils;
import unnamed.LinkTaskCallback;
import unnamed.MessageSeverity;
import unnamed.ObservationShape;
import unnamed.ObserveStateCoroutine;
import unnamed.InfoRow;
import unnamed.ParsedTask;
import unnamed.ProcessTaskCoroutine;
import unnamed.RestoreActiveTaskCoroutine;
import unnamed.SelectedFile;
import unnamed.SubmitEmailCoroutine;
import unnamed.TaskCaptureResultHandler;
import unnamed.TaskPointData;
import unnamed.ToolbarBinding;
import unnamed.TaskRecognitionBackCallback;
import unnamed.UploadCallback;
import unnamed.UploadLinkCoroutine;
import unnamed.ViewModelLazyInit;
import unnamed.TaskFileParser;
import unnamed.FileNameComparator;

public final class TaskRecognitionActivity extends AppCompatActivity {

    public static final int DEFAULT_FLAGS = 0;
    /**
     * Set once in onCreate. Every method that changes the screen uses its mainView as the content
     * frame and throws an uninitialized-property exception if it is still null.
     */
    public ToolbarBinding binding;
    /**
     * Set true in onCreate when the intent carries a task link that parses and the import
     * coroutine is launched.
     */
    public boolean startedFromLink;
    public String sourceLink;
    /**
     * Id of the DRAFT job whose upload coroutine renderJobState last launched. A later DRAFT state
     * with the same id shows the preview of selectedFile instead of launching again, provided that
     * file is set.
     */
    public String draftJobId;
    /**
     * Read by renderJobState to reuse the draft preview, and by the close menu action, which
     * passes it to a background coroutine when it is non-null.
     */
    public SelectedFile selectedFile;
    public String targetName;
    public String targetFolder;
    /**
     * Both launchers are registered in onCreate with TaskCaptureResultHandler instances that
     * differ only in their byte argument. launchTaskCapture uses taskCaptureLauncher.
     */
    public ActivityResultLauncher documentTreeLauncher;
    public ActivityResultLauncher taskCaptureLauncher;
    public FileItem selectedTask;
    public boolean uploading;
    /**
     * LazyThreadSafetyMode.NONE does no locking. The view model is built on the first getViewModel
     * call, and that first access must not race between threads.
     */
    public final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelLazyInit(this, (byte) 4));
    public int pointsListId = -1;
    /** The id of the last job seen, the cloud id of the points file used last and of the one chosen now. */
    public String lastJobId;
    public String savedCupFileId;
    public String pendingCupFileId;
    /**
     * Becomes true once showPreview has put its layout into the content frame.
     */
    public boolean previewShown;

    /**
     * Swaps the whole screen body. removeAllViews drops the previous stage, then the new group is
     * added with width and height -1 (MATCH_PARENT), so it fills the frame as the only child.
     */
    public static void replaceContent(FrameLayout frameLayout, ViewGroup viewGroup) {
        frameLayout.removeAllViews();
        frameLayout.addView(viewGroup, new FrameLayout.LayoutParams(-1, -1));
    }

    /**
     * The first item whose cloud id equals preferredId goes in front. Every item with that id is
     * left out of the rest, so a second item with the same id is dropped rather than sorted. For
     * example, ids [b, c, a, c] with "c" preferred give the first c, then b and a in comparator
     * order, and the second c disappears. With no match the result is only the sorted remainder.
     * files is only read here.
     */
    public static ArrayList moveTaskToFront(List files, String preferredId) {
        FileItem preferredFile;
        Iterator iterator = files.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                preferredFile = null;
                break;
            }
            Object next = iterator.next();
            // Intrinsics.areEqual is null-safe and treats two nulls as equal. So a null
            // preferredId moves the first item with a null remoteId to the front and leaves out
            // every other item whose remoteId is null.
            if (Intrinsics.areEqual(((FileItem) next).remoteId, preferredId)) {
                preferredFile = (FileItem) next;
                break;
            }
        }

        ArrayList otherFiles = new ArrayList();
        Iterator remainingIterator = files.iterator();
        while (remainingIterator.hasNext()) {
            Object element = remainingIterator.next();
            if (!Intrinsics.areEqual(((FileItem) element).remoteId, preferredId)) {
                otherFiles.add(element);
            }
        }

        List sortedFiles = CollectionsKt.sortedWith(otherFiles, new FileNameComparator((byte) 11));
        List result = preferredFile != null ? CollectionsKt.listOf(preferredFile) : EmptyList.INSTANCE;
        // plus builds a new list: the front item, if any, followed by the sorted remainder.
        return (ArrayList) CollectionsKt.plus((Collection) result, (Iterable) sortedFiles);

    }

    /**
     * Body text style of 14sp, regular weight and default typeface, shared by banner rows, info
     * rows, point details and the file-name prompt.
     */
    public static void applyBodyStyle(TextView textView, int textColor) {
        textView.setTextSize(14.0f);
        textView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
        textView.setTextColor(textColor);
    }

    /**
     * Turns one job snapshot into the screen for its status. PENDING and RUNNING show a message,
     * DRAFT either previews or uploads, and FAILED builds a full error page. A status not listed
     * in the cases reaches the throw at the end.
     */
    public final void renderJobState(TaskJob job) {
        ParsedTask parsedTask;
        Iterable warningSource;
        switch (job.getStatus()) {
            case PENDING:
            case RUNNING:
                // PENDING and RUNNING share one progress message. No field changes here, so
                // draftJobId and selectedFile keep their values for the next update.
                showMessage(getString(R.string.msg_task_recognition_running));
                return;
            case DRAFT:
                // The preview is reused only when this DRAFT is the job already handled and
                // selectedFile is non-null. For example, a repeated DRAFT for job a with a file
                // held just redraws, while a new id b replaces draftJobId and launches the upload
                // coroutine.
                if (Intrinsics.areEqual(this.draftJobId, job.getId())) {
                    SelectedFile draftFile = this.selectedFile;
                    if (draftFile != null) {
                        showPreview(draftFile);
                        return;
                    }
                }
                // The id is recorded before the launch, so the comparison above sees it on the
                // next DRAFT update for the same job.
                this.draftJobId = job.getId();
                FileSearchViewModel viewModel = getViewModel();
                TaskRecognitionCallback jobCallback = new TaskRecognitionCallback(this, (byte) 5);
                // The coroutine runs in the view model scope on the view model's dispatcher. It
                // receives the job and a callback built with this activity.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new UploadLinkCoroutine(viewModel, jobCallback, job, null));
                return;
            case FAILED:
                // When recognized data exists it is turned back into a ParsedTask, so the failure
                // page can still list the points found. Each point's role, name, coordinates and
                // normalized zone are copied; every other ParsedTask field is left null.
                RecognizedTaskData recognizedData = job.getRecognizedData();
                EmptyList emptyList = EmptyList.INSTANCE;


                if (recognizedData != null) {
                    String taskType = recognizedData.getTaskType();
                    Integer aatMinTimeS = recognizedData.getAatMinTimeS();
                    Iterable taskPoints = recognizedData.getPoints();
                    // A null point list becomes empty. A failed job with data but no points then
                    // yields a ParsedTask with an empty list, and the task preview further down is
                    // skipped.
                    if (taskPoints == null) taskPoints = emptyList;
                    ArrayList points = new ArrayList(CollectionsKt.collectionSizeOrDefault(taskPoints, 10));


                    for (TaskPoint taskPoint : (Iterable<TaskPoint>) taskPoints) {
                        String role = taskPoint.getRole();
                        String name = taskPoint.getName();
                        String lat = taskPoint.getLat();
                        String lon = taskPoint.getLon();
                        TaskObservationZone zone = taskPoint.getObservationZone();
                        // A point with no observation zone keeps a null zone, which
                        // renderTaskPreview shows as "-".
                        ObservationShape observationShape = zone != null
                                ? GeneralUtils.normalizeZone(new ObservationShape(zone.getType(), zone.getR1M(), null, zone.getR2M(), zone.getA1Deg(), null, null))
                                : null;

                        points.add(new TaskPointData(role, null, name, lat, lon, null, observationShape));
                    }

                    parsedTask = new ParsedTask(taskType, aatMinTimeS, null, null, null, null, null, null, null, null, null, points);
                } else {
                    parsedTask = null;
                }

                if (recognizedData != null) {
                    warningSource = recognizedData.getPointErrors();
                } else {
                    warningSource = null;
                }
                Iterable source = warningSource == null ? emptyList : warningSource;

                // Point errors with blank messages are dropped. For example, messages ["too far",
                // " "] keep only the first.
                ArrayList pointErrors = new ArrayList();
                Iterator warningIterator = source.iterator();
                while (warningIterator.hasNext()) {
                    Object element = warningIterator.next();
                    if (!StringsKt.isBlank(((TaskPointWarning) element).getMessage())) {
                        pointErrors.add(element);
                    }
                }


                // General errors are kept only when non-blank. Missing data and a null list both
                // end up as the empty list.
                List filteredErrors;
                if (recognizedData != null) {
                    Iterable generalErrors = recognizedData.getGeneralErrors();
                    if (generalErrors != null) {
                        ArrayList filteredGeneralErrors = new ArrayList();
                        Iterator errorIterator = generalErrors.iterator();
                        while (errorIterator.hasNext()) {
                            Object element2 = errorIterator.next();
                            if (!StringsKt.isBlank((String) element2)) {
                                filteredGeneralErrors.add(element2);
                            }
                        }
                        filteredErrors = filteredGeneralErrors;
                    } else {
                        filteredErrors = null;
                    }
                } else {
                    filteredErrors = null;
                }

                if (filteredErrors == null) filteredErrors = emptyList;

                // errorCount works as a 0/1 flag: it is 1 when any general or point error survived
                // the filtering.
                int errorCount = filteredErrors.isEmpty() && pointErrors.isEmpty() ? 0 : 1;

                ScrollView scrollView = new ScrollView(this);
                LinearLayout content = new LinearLayout(this);
                content.setOrientation(LinearLayout.VERTICAL);
                content.setPadding(0, 0, 0, GeneralUtils.dpToPx(this, 20));
                scrollView.addView(content);

                String title = getString(R.string.title_task_recognition_failed);
                content.addView(createTitleView(title));

                String lastError = job.getLastError();
                if (lastError != null) {
                    // The last error is shown only when no detailed errors are available
                    if (errorCount != 0 || StringsKt.isBlank(lastError)) {
                        lastError = null;
                    }

                    // A single message gives a one-row banner, inset 20dp at the sides and placed
                    // 16dp below the title.
                    if (lastError != null) {
                        List errors = CollectionsKt.listOf(lastError);
                        LinearLayout errorBanner = createMessageBanner(errors, MessageSeverity.ERROR);

                        LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                        bannerLayoutParams.setMargins(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 16), GeneralUtils.dpToPx(this, 20), 0);

                        content.addView(errorBanner, bannerLayoutParams);
                    }
                }

                // Filtered general errors get their own ERROR banner here. renderTaskPreview is
                // then given an empty general list, so each error appears only once.
                if (!filteredErrors.isEmpty()) {
                    LinearLayout warningBanner = createMessageBanner(filteredErrors, MessageSeverity.ERROR);
                    LinearLayout.LayoutParams bannerLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                    bannerLayoutParams.setMargins(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 16), GeneralUtils.dpToPx(this, 20), 0);

                    content.addView(warningBanner, bannerLayoutParams);
                }

                // The task preview is drawn only when there is at least one point, and its
                // per-point banners use ERROR severity. Point errors for a task with no points
                // therefore do not appear.
                if (parsedTask != null && !parsedTask.points.isEmpty()) {
                    renderTaskPreview(content, parsedTask, pointErrors, emptyList, MessageSeverity.ERROR);
                }

                LinearLayout actions = new LinearLayout(this);
                actions.setOrientation(LinearLayout.VERTICAL);
                actions.setPadding(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 8), GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 20));

                // The only action is a close button, whose listener is built with this activity.
                MaterialButton button = new MaterialButton(this, null);
                button.setText(getString(R.string.action_close));
                button.setOnClickListener(new ClickListener(this, (byte) 4));

                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
                buttonParams.gravity = Gravity.CENTER_HORIZONTAL;

                actions.addView(button, buttonParams);
                content.addView(actions);

                // The finished page replaces whatever stage the frame held. binding is null only
                // before onCreate has bound the layout, and that case ends in an
                // uninitialized-property exception.
                ToolbarBinding currentBinding = this.binding;
                if (currentBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                FrameLayout frameLayout = (FrameLayout) currentBinding.mainView;
                replaceContent(frameLayout, scrollView);
                return;
        }

        // Reached when job.getStatus() matches none of the four listed cases.
        throw new NoWhenBranchMatchedException();
    }

    /**
     * 20sp bold title. Gravity START and alignment VIEW_START keep it at the leading
     * edge in right-to-left layouts too.
     */
    public final TextView createTitleView(String text) {
        TextView view = new TextView(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        view.setText(text);
        view.setTextSize(20.0f);
        view.setTypeface(null, Typeface.BOLD);
        view.setGravity(Gravity.START);
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        // Padding is 20dp on the start, top and end and 8dp below, so the content that follows
        // sits close under the title.
        view.setPadding(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 8));
        return view;
    }

    /**
     * Long toast. onCreate shows it right before finish(), and a toast stays on screen after its
     * activity is gone.
     */
    public final void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * Builds one vertical block with a row per message: an 18dp warning icon followed by the text.
     * severity changes only the background drawable and the text color, never the icon. Every
     * caller here passes a non-empty list; an empty one would give a padded block with no rows.
     */
    public final LinearLayout createMessageBanner(List messages, MessageSeverity severity) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        int backgroundResId = (severity == MessageSeverity.ERROR) ? R.drawable.error_banner_background : R.drawable.warning_banner_background;
        layout.setBackgroundResource(backgroundResId);

        int padding = GeneralUtils.dpToPx(this, 8);
        layout.setPadding(padding, padding, padding, padding);

        int resId = (severity == MessageSeverity.ERROR) ? R.color.error_text : R.color.warning_text;
        int iconTextColor = getColor(resId);

        int index = 0;
        Iterator iterator = messages.iterator();

        while (iterator.hasNext()) {
            Object next = iterator.next();

            // index only grows by one per message, so this guard can fire only after integer
            // overflow.
            if (index < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }

            String message = (String) next;

            LinearLayout warningRow = new LinearLayout(this);
            warningRow.setOrientation(LinearLayout.HORIZONTAL);
            warningRow.setGravity(Gravity.CENTER_VERTICAL);

            ImageView warningIcon = new ImageView(this);
            warningIcon.setImageResource(R.drawable.ic_warning);

            String warningText = getString(R.string.label_recognition_warnings);
            // Every icon gets the same warnings label as its content description, on ERROR banners
            // too.
            warningIcon.setContentDescription(warningText);

            LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(GeneralUtils.dpToPx(this, 18), GeneralUtils.dpToPx(this, 18));

            iconLayoutParams.rightMargin = GeneralUtils.dpToPx(this, 8);
            warningRow.addView(warningIcon, iconLayoutParams);

            TextView warningTextView = new TextView(this);
            // Trimming comes first, so "  point outside zone " is shown as "Point outside zone"
            // after the capitalization below. A first letter outside a to z, such as é, is left
            // unchanged.
            String displayText = StringsKt.trim(message).toString();

            // Capitalize a leading lowercase ASCII letter
            if (displayText.length() != 0) {
                char firstChar = displayText.charAt(0);
                if ('a' <= firstChar && firstChar <= 'z') {
                    String remainingText = displayText.substring(1);
                    displayText = Character.toUpperCase(firstChar) + remainingText;
                }
            }

            warningTextView.setText(displayText);
            applyBodyStyle(warningTextView, iconTextColor);

            // Width 0 with weight 1 gives the text all the width left after the icon and its 8dp
            // margin, so long messages wrap instead of running past the edge.
            warningRow.addView(warningTextView, new LinearLayout.LayoutParams(0, -2, 1.0f));

            LinearLayout.LayoutParams rowLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            // Only rows after the first get a 6dp gap, so the gap above the first row is just the
            // banner's 8dp padding.
            if (index > 0) {
                rowLayoutParams.topMargin = GeneralUtils.dpToPx(this, 6);
            }

            layout.addView(warningRow, rowLayoutParams);
            index++;
        }

        layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        return layout;
    }

    /**
     * Inflates and binds the layout, sets up the toolbar, registers both launchers, starts state
     * observation and the back callback, then chooses the starting work from the intent. Each step
     * needs binding, so the binding comes first.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = getLayoutInflater().inflate(R.layout.activity_task_recognition, null, false);

        // id always holds the last view id looked up, so when a lookup fails the exception at the
        // end names that view. The four lookups run in nesting order: app bar, content frame,
        // progress bar, toolbar include.
        int id = R.id.appbar;
        if (((AppBarLayout) CommonHelpers.findViewDescendant(rootView, id)) != null) {
            id = R.id.content_frame;
            FrameLayout frameLayout = (FrameLayout) CommonHelpers.findViewDescendant(rootView, id);
            if (frameLayout != null) {
                id = R.id.loading_progress;
                ProgressBar progressBar = (ProgressBar) CommonHelpers.findViewDescendant(rootView, id);
                if (progressBar != null) {
                    id = R.id.toolbar_include;
                    View toolbarView = CommonHelpers.findViewDescendant(rootView, id);
                    if (toolbarView != null) {
                        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                        RelativeLayout root = (RelativeLayout) rootView;
                        // binding is assigned before setContentView and before anything is drawn,
                        // because every screen change reads its mainView as the content frame.
                        this.binding = new ToolbarBinding(root, frameLayout, progressBar, toolbarBinding);
                        setContentView(root);

                        ToolbarBinding toolbarBinding2 = this.binding;
                        if (toolbarBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        // secondaryView of the outer binding holds the toolbar include's own
                        // binding. Its mainView is cast to the toolbar and its secondaryView to
                        // the title TextView.
                        Object toolbarInclude = toolbarBinding2.secondaryView;
                        MaterialToolbar toolbar = (MaterialToolbar) ((ToolbarBinding) toolbarInclude).mainView;
                        setSupportActionBar(toolbar);
                        ActionBar actionBar = getSupportActionBar();
                        if (actionBar != null) {
                            // The up arrow is hidden; closing is offered through the close menu
                            // item.
                            actionBar.setDisplayHomeAsUpEnabled(false);
                        }

                        toolbarBinding2 = this.binding;
                        if (toolbarBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        toolbarInclude = toolbarBinding2.secondaryView;
                        String title = getString(R.string.title_task_recognition);
                        ((TextView) ((ToolbarBinding) toolbarInclude).secondaryView).setText(title);

                        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
                        TaskCaptureResultHandler handler = new TaskCaptureResultHandler(this, (byte) 0);
                        // Both launchers are registered here in onCreate. Activity result
                        // registration must happen before the activity reaches STARTED, so
                        // registering later would throw.
                        this.documentTreeLauncher = registerForActivityResult(contract, handler);

                        ActivityResultContracts.StartActivityForResult recognitionContract = new ActivityResultContracts.StartActivityForResult();
                        TaskCaptureResultHandler recognitionHandler = new TaskCaptureResultHandler(this, (byte) 1);
                        this.taskCaptureLauncher = registerForActivityResult(recognitionContract, recognitionHandler);

                        // This observer runs in the activity's lifecycle scope and is cancelled
                        // with the activity. The view model scope work launched below is not tied
                        // to the activity in that way.
                        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ObserveStateCoroutine(this, null, (byte) 3));

                        TaskRecognitionBackCallback backCallback = new TaskRecognitionBackCallback(this);
                        // Passing this as the owner ties the back callback to the activity's
                        // lifecycle.
                        getOnBackPressedDispatcher().addCallback(this, backCallback);

                        // A task link in the intent takes priority. Without one, the restore
                        // coroutine is launched instead.
                        String taskLink = getIntent().getStringExtra("seeyou_task_link");
                        if (taskLink != null) {
                            String taskUrl = CommonHelpers.parseTaskUrl(taskLink);
                            // A link that parseTaskUrl cannot handle closes the screen with a
                            // toast, and nothing is launched.
                            if (taskUrl == null) {
                                String unsupportedMessage = getString(R.string.error_unsupported_link);

                                this.showToast(unsupportedMessage);
                                this.finish();
                                return;
                            } else if ((Boolean) this.getViewModel().refreshRequired.getValue()) {
                                String offlineMessage = this.getString(R.string.error_task_link_offline);
                                this.showToast(offlineMessage);
                                this.finish();
                                return;
                            } else {
                                // startedFromLink is set before the starting message is shown and
                                // before the import runs on the view model dispatcher with the
                                // parsed URL.
                                this.startedFromLink = true;
                                String startingMessage = this.getString(R.string.msg_task_recognition_starting);
                                this.showMessage(startingMessage);
                                FileSearchViewModel linkViewModel = this.getViewModel();
                                LinkTaskCallback linkCallback = new LinkTaskCallback(this, false);
                                CancellableCall importCall = new CancellableCall(linkViewModel, linkCallback, taskUrl, null, (byte) 0);

                                BuildersKt.launch(ViewModelKt.getViewModelScope(linkViewModel), linkViewModel.dispatcher, CoroutineStart.DEFAULT, importCall);
                            }
                        } else {
                            FileSearchViewModel refreshViewModel = this.getViewModel();
                            TaskRecognitionCallback refreshCallback = new TaskRecognitionCallback(this, (byte) 2);
                            // With no link, the restore coroutine is launched in the view model
                            // scope with a callback built with this activity.
                            RestoreActiveTaskCoroutine refresh = new RestoreActiveTaskCoroutine(refreshViewModel, refreshCallback, null, (byte) 0);

                            BuildersKt.launch(ViewModelKt.getViewModelScope(refreshViewModel), refreshViewModel.dispatcher, CoroutineStart.DEFAULT, refresh);
                            return;
                        }
                        return;
                    }
                }
            }
        }

        // Reached only when one of the four required views is missing; id names the lookup that
        // failed.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    /**
     * Returning true makes the inflated menu visible.
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    /**
     * The close item first hands any selectedFile to a background coroutine. For a PENDING or
     * RUNNING job it then launches a coroutine with the job id and leaves the activity open; in
     * every other case it finishes. Other menu items go to the superclass.
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_close) {
            SelectedFile selectedFile = this.selectedFile;
            if (selectedFile != null) {
                FileSearchViewModel viewModel = this.getViewModel();
                BuildersKt.launch(
                        ViewModelKt.getViewModelScope(viewModel),
                        viewModel.dispatcher,
                        CoroutineStart.DEFAULT,
                        new BackgroundJobCoroutine(viewModel, selectedFile, null, (byte) 3)
                );
            }

            // Reads the view model's status value at the moment of the tap. A null value means
            // there is no job, and the activity finishes.
            TaskJob job = (TaskJob) this.getViewModel().getStatus().getValue();

            if (job != null) {
                // Only an unfinished job delays closing. For DRAFT, FAILED or any other status,
                // the activity finishes right away.
                if (job.getStatus() == TaskJobStatus.PENDING ||
                        job.getStatus() == TaskJobStatus.RUNNING) {

                    String jobId = job.getId();
                    FileSearchViewModel searchViewModel = this.getViewModel();
                    TaskRecognitionCallback closeCallback = new TaskRecognitionCallback(this, (byte) 0);
                    SubmitEmailCoroutine emailCoroutine = new SubmitEmailCoroutine(searchViewModel, jobId, closeCallback, null);

                    BuildersKt.launch(ViewModelKt.getViewModelScope(searchViewModel), searchViewModel.dispatcher, CoroutineStart.DEFAULT, emailCoroutine);
                    // Returns true to mark the item handled, even though finish() is not called on
                    // this path.
                    return true;
                }
            }

            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Appends to parent, in order: an info section for the start and finish rules that are set, a
     * banner for generalErrors, a divider, and a section listing every point with its label, zone
     * details and its own warnings. errors holds TaskPointWarning objects, and severity sets the
     * style of the per-point banners.
     */
    public final void renderTaskPreview(LinearLayout parent, ParsedTask task, ArrayList errors, List generalErrors, MessageSeverity severity) {

        LinkedHashMap<Object, List<Object>> groupedErrors = new LinkedHashMap<>();

        // Warnings are grouped by pointIndex in the order each index is first seen. For example,
        // indices [2, 0, 2] give group 2 with two warnings, then group 0 with one.
        for (Object element : errors) {
            TaskPointWarning warning = (TaskPointWarning) element;
            Object key = warning.getPointIndex();
            List<Object> values = groupedErrors.get(key);
            if (values == null) {
                values = new ArrayList<>();
                groupedErrors.put(key, values);
            }
            values.add(warning);
        }


        // Each group is reduced to its message strings for createMessageBanner, and mapCapacity
        // sizes the map for the number of groups.
        LinkedHashMap<Object, List<String>> messagesByPoint = new LinkedHashMap<>(MapsKt.mapCapacity(groupedErrors.size()));

        for (Map.Entry<Object, List<Object>> entry : groupedErrors.entrySet()) {
            Object key = entry.getKey();
            List<Object> values = entry.getValue();
            ArrayList<String> mappedValues = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(values, 10));

            for (Object value : values) {
                mappedValues.add(((TaskPointWarning) value).getMessage());
            }

            messagesByPoint.put(key, mappedValues);
        }


        List<TaskPointData> points = task.points;


        // A row is added only for each field that is set, so a task with none of them skips the
        // info section entirely.
        List pointInfoLines = CollectionsKt.createListBuilder();
        Number startMaxSpeed = task.startMaxSpeed;


        if (startMaxSpeed != null) {
            double speed = startMaxSpeed.doubleValue();
            // For a startMaxSpeed of 12.5, the row value is formatDecimal(12.5) followed directly
            // by m/s, with no space.
            String speedValue = GeneralUtils.formatDecimal(speed) + "m/s";

            pointInfoLines.add(new InfoRow("Start max speed", speedValue));
        }

        Number startMaxHeight = task.startMaxHeight;
        if (startMaxHeight != null) {
            double heightValue = startMaxHeight.doubleValue();
            String heightUnit = task.startMaxHeightUnit;

            // Each height row passes its own unit field to formatHeight, so start and finish
            // heights may use different units.
            String formattedHeight = GeneralUtils.formatHeight(heightValue, heightUnit);
            pointInfoLines.add(new InfoRow("Start max height", formattedHeight));
        }

        String startOpens = task.startOpens;
        if (startOpens != null) {
            pointInfoLines.add(new InfoRow("Start opens", startOpens));
        }

        String startCloses = task.startCloses;
        if (startCloses != null) {
            pointInfoLines.add(new InfoRow("Start closes", startCloses));
        }

        Number finishMinHeight = task.finishMinHeight;
        if (finishMinHeight != null) {
            double heightValue = finishMinHeight.doubleValue();
            String heightUnit = task.finishMinHeightUnit;

            String formattedHeight = GeneralUtils.formatHeight(heightValue, heightUnit);
            pointInfoLines.add(new InfoRow("Finish min height", formattedHeight));
        }

        Number pevWait = task.pevWait;
        if (pevWait != null) {
            // intValue truncates, so a pevWait of 5.9 is shown as formatMinutes of 5 with the "
            // min" suffix. pevWindow below is handled the same way.
            String waitTime = GeneralUtils.formatMinutes(" min", pevWait.intValue());

            pointInfoLines.add(new InfoRow("PEV wait", waitTime));
        }

        Number pevWindow = task.pevWindow;
        if (pevWindow != null) {
            String windowTime = GeneralUtils.formatMinutes(" min", pevWindow.intValue());

            pointInfoLines.add(new InfoRow("PEV window", windowTime));
        }

        List filteredPointInfo = CollectionsKt.build(pointInfoLines);
        if (!filteredPointInfo.isEmpty()) {

            // createSection(null, 0) gives a plain column inset 20dp at the sides, with no header
            // and no top margin.
            ViewGroup pointsContainer = createSection(null, 0);
            ListIterator infoIterator = filteredPointInfo.listIterator(0);

            while (true) {
                if (!infoIterator.hasNext()) break;


                InfoRow infoLine = (InfoRow) infoIterator.next();
                String rowLabel = (String) infoLine.label;
                String rowValue = (String) infoLine.value;
                LinearLayout row = new LinearLayout(this);

                // Top gravity, so a wrapped label and its value start on
                // the same line.
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setGravity(Gravity.TOP);
                row.setPadding(0, GeneralUtils.dpToPx(this, 4), 0, GeneralUtils.dpToPx(this, 4));

                TextView labelView = new TextView(this);
                labelView.setText(rowLabel);
                applyBodyStyle(labelView, getColor(R.color.text_secondary));
                LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
                row.addView(labelView, labelParams);


                TextView valueView = new TextView(this);
                valueView.setText(rowValue);
                valueView.setGravity(Gravity.END);
                valueView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
                applyBodyStyle(valueView, getColor(R.color.text_primary));
                // Label and value split the row by weight 1 : 1.2, so the value column gets
                // 1.2/2.2, about 55% of the width. Gravity END and alignment VIEW_END
                // put the value at the trailing edge.
                LinearLayout.LayoutParams valueParams = new LinearLayout.LayoutParams(0, -2, 1.2f);
                row.addView(valueView, valueParams);


                pointsContainer.addView(row);
            }

            parent.addView(pointsContainer);

        }


        // General errors here always use WARNING severity. severity only applies to the per-point
        // banners.
        if (!generalErrors.isEmpty()) {
            LinearLayout errorView = createMessageBanner(generalErrors, MessageSeverity.WARNING);


            LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(-1, -2);
            errorParams.setMargins(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 8), GeneralUtils.dpToPx(this, 20), 0);
            parent.addView(errorView, errorParams);


        }

        // The divider's default layout params are replaced to add 24dp above and 6dp below.
        View divider = createDivider();
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, GeneralUtils.dpToPx(this, 1));
        dividerParams.setMargins(0, GeneralUtils.dpToPx(this, 24), 0, GeneralUtils.dpToPx(this, 6));
        divider.setLayoutParams(dividerParams);
        parent.addView(divider);


        ViewGroup section = createSection(null, 0);
        // An empty point list shows a single message instead of point rows.
        if (points.isEmpty()) {
            TextView noPointsView = new TextView(this);
            String noPointsText = getString(R.string.msg_task_preview_no_points);

            noPointsView.setText(noPointsText);
            applyBodyStyle(noPointsView, getColor(R.color.text_secondary));
            section.addView(noPointsView);
        } else {
            int index = 0;

            Iterator pointIterator = points.iterator();
            while (pointIterator.hasNext()) {

                Object pointEntry = pointIterator.next();
                int number = index + 1;


                // index counts up from 0 in steps of one, so this guard can fire only on overflow.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }


                TaskPointData point = (TaskPointData) pointEntry;
                // A 1dp separator goes before every point except the first.
                if (index > 0) {
                    View separator = new View(this);
                    separator.setBackgroundColor(this.getColor(R.color.divider));

                    LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(-1, GeneralUtils.dpToPx(this, 1));
                    separatorParams.setMargins(0, GeneralUtils.dpToPx(this, 8), 0, GeneralUtils.dpToPx(this, 8));

                    separator.setLayoutParams(separatorParams);

                    section.addView(separator);
                }

                TextView pointTitleView = new TextView(this);
                String pointName = points.get(index).name;

                // A null or blank name falls back to "Point" and the 1-based number, so an unnamed
                // point at index 2 becomes "Point 3".
                if (pointName != null) {
                    if (StringsKt.isBlank(pointName)) {
                        pointName = null;
                    }

                    if (pointName == null) {
                        pointName = "Point " + number;
                    }
                } else {
                    pointName = "Point " + number;
                }

                String pointRole = points.get(index).role;
                if (pointRole != null) {
                    // Roles are trimmed and lowercased with Locale.ROOT, so " Start " matches
                    // "start" whatever the device locale.
                    String processedRole = StringsKt.trim((CharSequence) pointRole).toString();
                    if (processedRole != null) {
                        pointRole = processedRole.toLowerCase(Locale.ROOT);
                    } else {
                        pointRole = null;
                    }
                } else {
                    pointRole = null;
                }

                // S for the start, F for the finish, otherwise T with the number of turnpoints so far
                String label;
                // Position counts even when the role does not. Index 0 is always S. The last index
                // is F unless its role is start, and any point whose role is finish is F. A
                // one-point list is labeled S.
                if (Intrinsics.areEqual(pointRole, "start") || index == 0) {
                    label = "S";
                } else if (Intrinsics.areEqual(pointRole, "finish") || index == points.size() - 1) {
                    label = "F";
                } else {
                    // The T number counts the points from index 0 through this one whose role is
                    // neither start nor finish. With roles [start, turn, turn, finish], index 1
                    // takes two points, counts one and gives T1, and index 2 gives T2.
                    List<TaskPointData> turnPoints = CollectionsKt.take(points, number);

                    boolean isEmpty = turnPoints.isEmpty();
                    int turnIndex = 0;

                    if (!isEmpty) {
                        Iterator turnPointItem = turnPoints.iterator();

                        while (turnPointItem.hasNext()) {

                            TaskPointData turnPoint = (TaskPointData) turnPointItem.next();
                            String turnRole = turnPoint.role;
                            if (turnRole != null) {
                                String processedTurnRole = StringsKt.trim((CharSequence) turnRole).toString();

                                if (processedTurnRole != null) {
                                    turnRole = processedTurnRole.toLowerCase(Locale.ROOT);
                                } else {
                                    turnRole = null;
                                }
                            } else {
                                turnRole = null;
                            }

                            if (!Intrinsics.areEqual(turnRole, "start") && !Intrinsics.areEqual(turnRole, "finish")) {
                                turnIndex++;
                                // The count grows by one per point, so this guard can fire only on
                                // overflow.
                                if (turnIndex < 0) {
                                    throw new ArithmeticException("Count overflow has happened.");
                                }
                            }
                        }
                        label = "T" + turnIndex;
                    } else label = "T" + turnIndex;
                }


                // The title joins label and name with a colon, so a start at index 0 followed by
                // an unnamed point at index 1 gives "T1: Point 2".
                String fullTitle = label + ": " + pointName;
                pointTitleView.setText(fullTitle);
                pointTitleView.setTextSize(16.0f);
                pointTitleView.setTypeface(null, Typeface.BOLD);

                section.addView(pointTitleView);

                TextView details = new TextView(this);
                ObservationShape zone = point.zone;

                String shapeType = null;
                if (zone != null) {
                    // A blank label becomes "-". isKeyhole makes the radius entries read R1 and R2
                    // instead of R and InnerR.
                    String shapeTypeName = GeneralUtils.zoneTypeLabel(zone.type);
                    if (StringsKt.isBlank(shapeTypeName)) {
                        shapeTypeName = null;
                    }

                    shapeType = shapeTypeName != null ? shapeTypeName : "-";

                    boolean isKeyhole = shapeType.equals("Keyhole");

                    List info = CollectionsKt.createListBuilder();

                    String zoneLabel = GeneralUtils.zoneTypeLabel(shapeType);
                    if (StringsKt.isBlank(zoneLabel)) {
                        zoneLabel = null;
                    }

                    if (zoneLabel == null) zoneLabel = "-";

                    String detailRole = point.role;

                    if (detailRole != null) {
                        String processedDetailRole = StringsKt.trim((CharSequence) detailRole).toString();

                        if (processedDetailRole != null) {
                            detailRole = processedDetailRole.toLowerCase(Locale.ROOT);
                        } else {
                            detailRole = null;
                        }
                    } else {
                        detailRole = null;
                    }

                    // Start and finish points put their role in front of the zone label, so a
                    // start zone reads "Start " followed by the label.
                    if (Intrinsics.areEqual(detailRole, "start")) {
                        zoneLabel = "Start ".concat(zoneLabel);
                    } else if (Intrinsics.areEqual(detailRole, "finish")) {
                        zoneLabel = "Finish ".concat(zoneLabel);
                    }
                    info.add(zoneLabel);


                    Number zoneValue = zone.r1;
                    String detailEntry;

                    if (zoneValue != null) {
                        // Radii and the angle are truncated by intValue before formatting. For a
                        // zone that is not a keyhole and has r1 of 3000, the entry is "R="
                        // followed by formatMeters(3000).
                        int radius = zoneValue.intValue();
                        String radiusLabel = isKeyhole ? "R1" : "R";

                        String formattedRadius = GeneralUtils.formatMeters(radius);
                        detailEntry = radiusLabel + "=" + formattedRadius;
                        info.add(detailEntry);
                    }

                    zoneValue = zone.width;
                    if (zoneValue != null) {
                        String formattedWidth = GeneralUtils.formatMeters(zoneValue.intValue());

                        detailEntry = "Width=" + formattedWidth;
                        info.add(detailEntry);
                    }

                    zoneValue = zone.r2;
                    if (zoneValue != null) {
                        int innerRadius = zoneValue.intValue();
                        String innerRadiusLabel = isKeyhole ? "R2" : "InnerR";

                        String formattedInnerRadius = GeneralUtils.formatMeters(innerRadius);
                        detailEntry = innerRadiusLabel + "=" + formattedInnerRadius;
                        info.add(detailEntry);
                    }

                    zoneValue = zone.angle;
                    if (zoneValue != null) {
                        detailEntry = zoneValue.intValue() + "°";
                        info.add(detailEntry);
                    }

                    Integer radialStart = zone.radialStart;
                    // The radial range is added only when both ends are set, for example
                    // "Radial=10°-20°" for 10 and 20.
                    if (radialStart != null) {
                        Integer radialEnd = zone.radialEnd;
                        if (radialEnd != null) {
                            detailEntry = "Radial=" + radialStart + "°-" + radialEnd + "°";
                            info.add(detailEntry);
                        }
                    }

                    info = CollectionsKt.build(info);
                    // The entries are joined with single spaces in the order label, radius, width,
                    // inner radius, angle, radial. shapeType now holds this whole detail line.
                    shapeType = String.join(" ", info);
                }

                String detailsText = shapeType;
                // A point without a zone shows "-" as its details.
                if (shapeType == null) detailsText = "-";

                details.setText(detailsText);
                applyBodyStyle(details, getColor(R.color.text_secondary));
                details.setPadding(0, GeneralUtils.dpToPx(this, 4), 0, 0);
                section.addView(details);

                // The lookup uses the boxed zero-based position, so a warning appears here only
                // when its pointIndex equals that Integer. Warnings whose index lies past the end
                // of the list are never shown.
                List<String> pointErrors = messagesByPoint.get(index);
                if (pointErrors != null) {
                    if (pointErrors.isEmpty()) pointErrors = null;
                    if (pointErrors != null) {
                        LinearLayout pointErrorView = createMessageBanner(pointErrors, severity);
                        LinearLayout.LayoutParams pointErrorParams = new LinearLayout.LayoutParams(-1, -2);
                        pointErrorParams.setMargins(0, GeneralUtils.dpToPx(this, 8), 0, 0);
                        section.addView(pointErrorView, pointErrorParams);
                    }
                }
                // index = number is the same as index + 1, which keeps index in step with the
                // numbering used for labels and default names.
                index = number;
            }
        }

        parent.addView(section);
    }

    /**
     * A full-width 1dp line in the divider color. Both callers replace its layout params to add
     * margins.
     */
    public final View createDivider() {
        View divider = new View(this);

        int dividerColor = getColor(R.color.divider);
        divider.setBackgroundColor(dividerColor);

        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, GeneralUtils.dpToPx(this, 1));
        divider.setLayoutParams(dividerParams);

        return divider;
    }

    /**
     * The callback and the coroutine receive the same file, name and overwrite flag. The work runs
     * in the view model scope on its dispatcher.
     */
    public final void processTaskFile(SelectedFile file, String name, boolean overwrite, FileItem existing) {

        FileSearchViewModel viewModel = getViewModel();

        // existing goes only to the callback. The coroutine itself gets the view model, name, file
        // and overwrite flag.
        UploadCallback callback = new UploadCallback(
                (byte) 1,
                this,
                existing,
                file,
                name,
                overwrite
        );

        ProcessTaskCoroutine coroutine = new ProcessTaskCoroutine(
                viewModel,
                name,
                file,
                overwrite,
                callback,
                null,
                (byte) 3
        );

        BuildersKt.launch(
                ViewModelKt.getViewModelScope(viewModel),
                viewModel.dispatcher,
                CoroutineStart.DEFAULT,
                coroutine
        );
    }

    /**
     * The first call builds the view model through viewModelLazy; later calls return that same
     * instance.
     */
    public final FileSearchViewModel getViewModel() {
        return (FileSearchViewModel) this.viewModelLazy.getValue();
    }

    /**
     * Throws if called before onCreate has registered taskCaptureLauncher. The capture screen's
     * result goes to the handler registered with this launcher.
     */
    public final void launchTaskCapture() {
        ActivityResultLauncher launcher = this.taskCaptureLauncher;
        if (launcher == null) {
            Intrinsics.throwUninitializedPropertyAccessException("taskCaptureLauncher");
            throw null;
        }

        Intent taskIntent = new Intent(this, TaskCaptureActivity.class);

        launcher.launch(taskIntent);
    }

    /**
     * topMargin is given in dp and converted here. A non-null title adds a 15sp bold header with
     * 8dp of padding below it.
     */
    public final LinearLayout createSection(String title, int topMargin) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        int horizontalPadding = GeneralUtils.dpToPx(this, 20);
        layout.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        if (title != null) {
            TextView header = new TextView(this);
            header.setText(title);
            header.setTextSize(15.0f);
            header.setTypeface(null, Typeface.BOLD);

            int headerBottomPadding = GeneralUtils.dpToPx(this, 8);
            header.setPadding(0, 0, 0, headerBottomPadding);

            layout.addView(header);
        }

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
        layoutParams.topMargin = GeneralUtils.dpToPx(this, topMargin);

        layout.setLayoutParams(layoutParams);

        return layout;
    }

    /**
     * Builds the upload screen for a selected file: a title, then the task preview or an
     * unavailable notice, the warnings, a name field prefilled with file.suggestedName, and an
     * upload button. The file on disk is read and parsed again on each call.
     */
    public final void showPreview(SelectedFile file) {


        // A null job makes the general warnings come from the file's own list, and makes the
        // fallback title the qr_ready message.
        TaskJob job = file.job;

        Iterable rawFileWarnings;
        if (job != null) {
            RecognizedTaskData recognized = job.getRecognizedData();

            if (recognized != null) {

                rawFileWarnings = recognized.getWarnings();
            } else {
                rawFileWarnings = null;
            }
        } else {


            rawFileWarnings = null;
        }

        // fileWarnings holds the non-blank warnings from the recognized data. It stays empty when
        // the job or its data is missing.
        List emptyList = EmptyList.INSTANCE;
        Iterable fileWarningsSource = rawFileWarnings == null ? emptyList : rawFileWarnings;

        ArrayList fileWarnings = new ArrayList();


        Iterator warningIterator = fileWarningsSource.iterator();
        while (warningIterator.hasNext()) {
            Object element = warningIterator.next();
            if (!StringsKt.isBlank((String) element)) {
                fileWarnings.add(element);
            }
        }

        // file.pointWarnings, and file.warnings below, are iterated directly, so they must
        // not be null. Blank messages are dropped from both.
        Iterable rawPointWarnings = file.pointWarnings;

        ArrayList validPointWarnings = new ArrayList();

        Iterator pointWarningIterator = rawPointWarnings.iterator();
        while (pointWarningIterator.hasNext()) {
            Object pointWarning = pointWarningIterator.next();
            if (!StringsKt.isBlank(((TaskPointWarning) pointWarning).getMessage())) {
                validPointWarnings.add(pointWarning);
            }
        }


        // Without a job, the file's own non-blank warnings are used. With job data that has a
        // general list, its non-blank entries are used even if none remain. Otherwise there are
        // none when point warnings exist, and fileWarnings when none do. For example, data with no
        // general list, no point warnings and warnings ["x"] shows "x".
        List finalGeneralWarnings;
        if (job == null) {
            Iterable ownWarnings = file.warnings;
            ArrayList nonBlankOwnWarnings = new ArrayList();

            Iterator ownWarningIterator = ownWarnings.iterator();

            while (ownWarningIterator.hasNext()) {
                Object ownWarning = ownWarningIterator.next();

                if (!StringsKt.isBlank((String) ownWarning)) {
                    nonBlankOwnWarnings.add(ownWarning);
                }
            }

            finalGeneralWarnings = nonBlankOwnWarnings;
        } else {
            RecognizedTaskData recognizedData = job.getRecognizedData();
            Iterable generalWarnings;

            if (recognizedData != null && (generalWarnings = recognizedData.getGeneralWarnings()) != null) {
                ArrayList jobWarnings = new ArrayList();
                Iterator warningItem = generalWarnings.iterator();

                while (warningItem.hasNext()) {
                    Object jobWarning = warningItem.next();

                    if (!StringsKt.isBlank((String) jobWarning)) {
                        jobWarnings.add(jobWarning);
                    }
                }

                finalGeneralWarnings = jobWarnings;
            } else if (!validPointWarnings.isEmpty()) {
                finalGeneralWarnings = EmptyList.INSTANCE;
            } else {
                finalGeneralWarnings = fileWarnings;
            }
        }


        // Summary first, then the job comment, then a default message
        String summaryRaw = null;
        if (job != null) {
            RecognizedTaskData data = job.getRecognizedData();

            if (data != null) {
                summaryRaw = data.getSummary();

                // A blank summary counts as missing, and so does a blank comment below.
                if (summaryRaw != null && StringsKt.isBlank(summaryRaw)) {
                    summaryRaw = null;
                }
            }
        }

        if (summaryRaw == null) {
            if (job != null) {
                String comment = job.getComment();

                if (comment != null) {
                    summaryRaw = StringsKt.isBlank(comment) ? null : comment;
                }
            }

            if (summaryRaw == null) {
                // Which fallback is used depends only on whether a job exists.
                String fallback = job == null ? getString(R.string.msg_task_recognition_qr_ready) : getString(R.string.msg_task_recognition_ready);
                summaryRaw = fallback;
            }
        }

        String summary = summaryRaw;

        ParsedTask parsedTask;

        // Try to parse the file
        try {
            // The whole file is read as UTF-8 text and parsed. Any Exception from opening, reading
            // or parsing leaves parsedTask null, which leads to the unavailable notice further
            // down.
            File taskFile = file.file;
            Charset charset = Charsets.UTF_8;


            InputStreamReader reader = new InputStreamReader(new FileInputStream(taskFile), charset);

            String content;
            try {
                content = TextStreamsKt.readText(reader);
            } catch (Throwable throwable) {
                // closeFinally closes the reader while keeping the read failure as the error that
                // is thrown. On success the reader is closed right after reading.
                CloseableKt.closeFinally(reader, throwable);
                throw throwable;
            }
            reader.close();

            parsedTask = TaskFileParser.parseTask(content);
        } catch (Exception ex) {
            parsedTask = null;
        }


        if (parsedTask != null) {

            String resolvedTaskType = null;

            // A missing or blank task type leaves resolvedTaskType null, so no type label goes
            // into the title.
            String taskType = parsedTask.taskType;

            if (taskType != null) {

                if (StringsKt.isBlank(taskType)) {
                    taskType = null;
                }

                if (taskType != null) {
                    resolvedTaskType = GeneralUtils.taskTypeLabel(taskType);
                }
            }

            String finalDistanceString;
            {

                List points = parsedTask.points;
                Number distance = GeneralUtils.taskDistance(points);
                String resolvedDistance = null;


                if (distance != null) {


                    // The distance is rounded to whole meters, with halves going to the even
                    // neighbor. 999.4 gives "999m", while 12345.6 gives 12346, shown as
                    // formatDecimal(12.346) followed by "km".
                    int meters = (int) Math.rint(distance.doubleValue());
                    if (meters >= 1000) {
                        resolvedDistance = GeneralUtils.formatDecimal((double) meters / 1000.0) + "km";
                    } else {
                        resolvedDistance = meters + "m";
                    }
                }

                Integer aat;
                // An AAT task with a minimum time shows its parts joined by " — ". listOfNotNull
                // drops a null distance, so such a task without one shows just "AAT" and the time.
                if (Intrinsics.areEqual(resolvedTaskType, "AAT") && (aat = parsedTask.aatMinTimeS) != null) {

                    String timeString = GeneralUtils.formatMinutes("min", aat);

                    String[] listOfData = {"AAT", timeString, resolvedDistance};
                    List<String> stringList = CollectionsKt.listOfNotNull(listOfData);
                    String finalDataString = String.join(" — ", stringList);
                    resolvedDistance = finalDataString;
                } else if (resolvedTaskType != null) {
                    String[] dataParts = {resolvedTaskType, resolvedDistance};
                    List<String> fullData = CollectionsKt.listOfNotNull(dataParts);
                    String finalString = String.join(" — ", fullData);

                    resolvedDistance = finalString;

                }
                finalDistanceString = resolvedDistance;

            }


            // The parsed header replaces the summary only when it produced text. With no type and
            // no distance, the earlier summary stays.
            summary = (finalDistanceString != null) ? finalDistanceString : summary;

        }

        // Preview layout


        ScrollView rootScrollView = new ScrollView(this);

        LinearLayout detailsContainer = new LinearLayout(this);
        detailsContainer.setOrientation(LinearLayout.VERTICAL);
        detailsContainer.setPadding(0, 0, 0, GeneralUtils.dpToPx(this, 20));
        rootScrollView.addView(detailsContainer);

        TextView titleView = this.createTitleView(summary);
        detailsContainer.addView(titleView);

        // Warnings on this preview always use WARNING severity, unlike the ERROR styling of the
        // failure page.
        MessageSeverity severity = MessageSeverity.WARNING;

        if (parsedTask != null) {
            this.renderTaskPreview(detailsContainer, parsedTask, validPointWarnings, finalGeneralWarnings, severity);
        } else {
            // Without a parsed task, the general warnings still get a banner, but point warnings
            // are not shown because there are no point rows to attach them to.
            if (!finalGeneralWarnings.isEmpty()) {
                LinearLayout warningBanner = this.createMessageBanner(finalGeneralWarnings, severity);
                LinearLayout.LayoutParams warningParams = new LinearLayout.LayoutParams(-1, -2);

                warningParams.setMargins(GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 16), GeneralUtils.dpToPx(this, 20), 0);

                detailsContainer.addView(warningBanner, warningParams);
            }

            String fallbackTitle = getString(R.string.title_task_preview_unavailable);

            String fallbackMessage = getString(R.string.msg_task_preview_unavailable);

            ViewGroup unavailableSection = this.createSection(fallbackTitle, 0);
            TextView fallbackTextView = new TextView(this);
            fallbackTextView.setText(fallbackMessage);
            applyBodyStyle(fallbackTextView, getColor(R.color.text_secondary));
            unavailableSection.addView(fallbackTextView);
            detailsContainer.addView(unavailableSection);
        }



        // Actions
        View actionDivider = createDivider();

        // 16dp above and below separate the task preview from the file-name prompt.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(-1, GeneralUtils.dpToPx(this, 1));
        dividerParams.setMargins(0, GeneralUtils.dpToPx(this, 16), 0, GeneralUtils.dpToPx(this, 16));

        actionDivider.setLayoutParams(dividerParams);
        detailsContainer.addView(actionDivider);

        LinearLayout actionContainer = new LinearLayout(this);
        actionContainer.setOrientation(LinearLayout.VERTICAL);
        actionContainer.setPadding(GeneralUtils.dpToPx(this, 20), 0, GeneralUtils.dpToPx(this, 20), GeneralUtils.dpToPx(this, 20));

        TextView promptLabel = new TextView(this);
        String promptText = getString(R.string.prompt_task_filename);

        promptLabel.setText(promptText);
        applyBodyStyle(promptLabel, getColor(R.color.text_secondary));
        actionContainer.addView(promptLabel);

        EditText fileNameInput = new EditText(this);

        // selectAll preselects the suggested name so typing
        // replaces it.
        fileNameInput.setInputType(InputType.TYPE_CLASS_TEXT);
        fileNameInput.setText(file.suggestedName);
        fileNameInput.selectAll();

        LinearLayout.LayoutParams inputParams = new LinearLayout.LayoutParams(-1, -2);
        inputParams.topMargin = GeneralUtils.dpToPx(this, 8);

        actionContainer.addView(fileNameInput, inputParams);

        MaterialButton continueButton = new MaterialButton(this, null);
        String buttonText = getString(R.string.action_upload);

        continueButton.setText(buttonText);
        // The upload listener is given the name field itself rather than its current text,
        // together with this activity and the file.
        continueButton.setOnClickListener(new ContinueClickListener(fileNameInput, this, file, (byte) 2));

        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(-2, -2);
        buttonParams.gravity = Gravity.CENTER_HORIZONTAL;
        buttonParams.topMargin = GeneralUtils.dpToPx(this, 16);
        buttonParams.leftMargin = GeneralUtils.dpToPx(this, 48);
        buttonParams.rightMargin = GeneralUtils.dpToPx(this, 48);

        actionContainer.addView(continueButton, buttonParams);
        detailsContainer.addView(actionContainer);

        ToolbarBinding currentBinding = this.binding;

        if (currentBinding != null) {
            FrameLayout container = (FrameLayout) currentBinding.mainView;

            replaceContent(container, rootScrollView);
            // previewShown is set only after the content has been swapped; a null binding throws
            // before this line is reached.
            this.previewShown = true;
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }

    }

    /**
     * Replaces the frame with a single title line. In this class it shows the running and starting
     * messages.
     */
    public final void showMessage(String text) {
        LinearLayout container = new LinearLayout(this);

        container.setOrientation(LinearLayout.VERTICAL);
        TextView title = this.createTitleView(text);
        container.addView(title);

        ToolbarBinding currentBinding = this.binding;
        if (currentBinding != null) {
            FrameLayout frame = (FrameLayout) currentBinding.mainView;
            replaceContent(frame, container);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
