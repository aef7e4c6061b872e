/*
 * Drives the main screen: it checks for a signed-in account and a chosen destination folder,
 * builds the file list, tabs, toolbar and optional camera button, and routes user actions to
 * coroutines on the FileSearchViewModel. Most file operations follow one pattern: read the item's
 * remote id or relative path, return quietly when it is null, then launch a task in the view
 * model's scope on its dispatcher with a callback object built around this activity. Files whose
 * sync state is DIVERGED go through conflict dialogs first, one file at a time for batches held in
 * pendingSyncBatch. Activity results come back through four launchers that onCreate registers, and
 * openDiffScreen parks the file, URI and upload source in fields for the diff result. The refresh
 * button spins while the view model's refreshing flag is set, and onResume either replays a
 * pending shared file or starts an automatic sync pass.
 */
package com.valrirel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrirel.api.FileType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Iterator;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;

import unnamed.ActionItem;
import unnamed.ActivityActionRunner;
import unnamed.ActivityClickListener;
import unnamed.MainLazyInitializer;
import unnamed.ActivityMainBinding;
import unnamed.ApiError;
import unnamed.ApiErrors;
import unnamed.ApiFailure;
import unnamed.ApiResult;
import unnamed.ApiSuccess;
import unnamed.BackgroundJobCoroutine;
import unnamed.CheckboxBinding;
import unnamed.CheckboxEnabledListener;
import unnamed.CommonHelpers;
import unnamed.ConfirmTaskCallback;
import unnamed.ConfirmDialogs;
import unnamed.DeferredAction;
import unnamed.DiffRules;
import unnamed.DivergedFileCallback;
import unnamed.FileCategories;
import unnamed.FileActionCallback;
import unnamed.FileAddCallback;
import unnamed.FileCategory;
import unnamed.FileFormat;
import unnamed.FileItem;
import unnamed.FileListAdapter;
import unnamed.FileListCallback;
import unnamed.FileListClickCallback;
import unnamed.FileSearchViewModel;
import unnamed.FileSource;
import unnamed.FileSyncContinuation;
import unnamed.FileTaskHandler;
import unnamed.FileTransferTask;
import unnamed.FlaggedRunCallback;
import unnamed.HttpError;
import unnamed.LauncherCallback;
import unnamed.LinkDialogs;
import unnamed.LinkParser;
import unnamed.SyncResultAction;
import unnamed.GeneralUtils;
import unnamed.MainActivityActionHandler;
import unnamed.MainActivityTasks;
import unnamed.MainActivityTasksKt;
import unnamed.NotificationAreaBinding;
import unnamed.PasswordDialogCallback;
import unnamed.PasswordInvalidError;
import unnamed.PendingBatchCallback;
import unnamed.PendingShareFile;
import unnamed.PreferencesHolder;
import unnamed.ProfileActionCallback;
import unnamed.QrCancelListener;
import unnamed.QrDismissCallback;
import unnamed.RotationListener;
import unnamed.ShareFileTask;
import unnamed.SubmitEmailCoroutine;
import unnamed.SyncBatch;
import unnamed.TabSelectedListener;
import unnamed.Toasts;
import unnamed.ToolbarBinding;
import unnamed.UploadCallback;
import unnamed.UploadLinkCoroutine;
import unnamed.UploadSource;
import unnamed.UploadUriCallback;
import unnamed.ConflictCheckCallback;
import unnamed.ConflictError;

public final class MainActivity extends AppCompatActivity {
  public static final int INITIAL_VALUE = 0;

  /**
   * Stays null until onCreate has found every required view, so code that can run earlier, such as
   * selectFilterTab, checks it before use.
   */
  public ActivityMainBinding binding;
  public ImageButton refreshButton;
  /**
   * Non-null exactly while a rotation started by setRefreshSpinning is running; setRefreshSpinning
   * tests it to avoid stacking animators, and onStop clears it.
   */
  public ObjectAnimator refreshAnimator;
  public boolean refreshing;
  public FileListAdapter fileListAdapter;

  /**
   * These three fields are written only when openDiffScreen launches the diff screen for a result,
   * so the diff launcher's callback can tell which file, local URI and upload source the returned
   * result belongs to.
   */
  public FileItem selectedFile;
  public Uri sourceUri;
  public UploadSource pendingUploadSource;
  public ActivityResultLauncher diffLauncher;
  public ActivityResultLauncher filePickerLauncher;

  /**
   * Synchronized lazy, read by onCreate and onResume for the account check; the value is built
   * only on the first getValue call.
   */
  public final Lazy sessionLazy;
  /**
   * NONE mode has no locking, so the view model must only be fetched from the main thread, which
   * holds for every shown caller.
   */
  public final Lazy viewModelLazy;

  public ActivityResultLauncher taskRecognitionLauncher;
  public ActivityResultLauncher cameraPermissionLauncher;
  /**
   * Set just before task recognition is launched and cleared in onResume, so a second tap while
   * the screen is opening starts no second copy.
   */
  public boolean taskLaunchPending;

  public FileItem retryFile;
  /**
   * One-shot flag: the next onResume clears it and skips the automatic sync for that pass only.
   */
  public boolean skipNextResume;

  /**
   * Holds the diverged files still awaiting a decision; processPendingBatch takes them one by one
   * and clears the field once none remain.
   */
  public SyncBatch pendingSyncBatch;

  /**
   * Defaults to PROFILES, so the first query in onCreate filters on that category's file type
   * until a tab or selectFilterTab changes it.
   */
  public FileCategory currentCategory;

  public MainActivity() {
    super();
    // Neither lazy runs its initializer here; the selector byte picks which value
    // MainLazyInitializer builds when getValue is first called.
    this.sessionLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new MainLazyInitializer(this, (byte) 0));
    this.viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new MainLazyInitializer(this, (byte) 1));
    this.currentCategory = FileCategory.PROFILES;
    this.pendingUploadSource = UploadSource.NONE;
  }

  public final FileSearchViewModel getViewModel() {
    return (FileSearchViewModel) this.viewModelLazy.getValue();
  }

  // Bit 4 of the mask drops the URI, bit 8 derives the upload source from the other arguments.
  public static void openDiffScreen(MainActivity activity, FileItem file, boolean isDownload, Uri localUri, UploadSource source, int mask) {
    // Worked example: with mask 12 the URI is dropped first, so the derived source can only be
    // DOWNLOAD when isDownload is true and UPLOAD otherwise; with mask 8 and a non-null URI it is
    // DEVICE_UPLOAD.
    localUri = (mask & 4) != 0 ? null : localUri;
    source = (mask & 8) != 0
        ? (localUri != null
            ? UploadSource.DEVICE_UPLOAD
            : isDownload ? UploadSource.DOWNLOAD : UploadSource.UPLOAD)
        : source;
    // The extras carry only identifiers and flags, and source_uri is added only when a local URI
    // survived the mask.
    var intent = new Intent(activity, DiffActivity.class);
    intent.putExtra("file_name", file.name);
    intent.putExtra("relative_path", file.relativePath);
    intent.putExtra("remote_id", file.remoteId);
    intent.putExtra("is_download", isDownload);
    if (localUri != null) {
      intent.putExtra("source_uri", localUri.toString());
    }
    // With no upload source the diff screen is opened without waiting for a result, and the fields
    // below keep their old values.
    if (source == UploadSource.NONE) {
      activity.startActivity(intent);
      return;
    }
    // The state must be stored before launch, because the diff launcher's callback reads these
    // fields once the screen returns.
    activity.selectedFile = file;
    activity.sourceUri = localUri;
    activity.pendingUploadSource = source;
    activity.diffLauncher.launch(intent);
  }

  public static void uploadToPath(MainActivity activity, FileItem file, String path, boolean overwrite) {
    // The upload is fire-and-forget: the returned Job is not kept, so it ends only on completion
    // or when the view model scope is cancelled as the ViewModel is cleared, and the outcome
    // reaches the activity only through UploadCallback.
    FileSearchViewModel viewModel = activity.getViewModel();
    String name = file.name;
    UploadCallback callback = new UploadCallback(activity, file, path, overwrite);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new FileTransferTask(viewModel, name, path, overwrite, callback, null, (byte) 1));
  }

  public static void uploadFromUri(FileItem file, Uri sourceUri, MainActivity activity, String pendingFileName, boolean overwrite) {
    // Like uploadToPath, but the content comes from sourceUri and the remote file takes
    // pendingFileName rather than file.name; the task is the same FileTransferTask type built with
    // selector 2.
    FileSearchViewModel viewModel = activity.getViewModel();
    UploadUriCallback callback = new UploadUriCallback((byte) 0, activity, file, sourceUri, pendingFileName, overwrite);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new FileTransferTask(viewModel, pendingFileName, sourceUri, overwrite, callback, null, (byte) 2));
  }

  public static void bindCheckboxesToButton(CheckboxBinding binding, Collection checkboxes, Function0 onEnabledCheck) {
    // Each checkbox gets a listener that recomputes the button state through onEnabledCheck;
    // setOnCheckedChangeListener holds one listener per view, so any earlier listener on those
    // checkboxes is replaced.
    Button button = binding.buttons.confirmButton;
    for (Object checkbox : checkboxes) {
      ((CheckBox) checkbox).setOnCheckedChangeListener(new CheckboxEnabledListener(button, onEnabledCheck));
    }
    // Listeners fire only on later changes, so the button's starting state must be set here from
    // the current checkbox values.
    button.setEnabled(((Boolean) onEnabledCheck.invoke()).booleanValue());
  }

  public final void handleUploadResult(ApiResult result, String fileName, Function0 onSuccess, Function0 onPasswordRequired,
      Function0 onAdminRequired) {
    // Exactly one callback or one toast results; a result that is neither ApiSuccess nor
    // ApiFailure, such as null, ends in NoWhenBranchMatchedException.
    if (result instanceof ApiSuccess) {
      onSuccess.invoke();
      return;
    }
    if (result instanceof ApiFailure) {
      ApiError error = ((ApiFailure) result).error;
      // A ConflictError does not count as a failure here; it is handed to the second callback so
      // the caller can ask for more input.
      if (error instanceof ConflictError) {
        onPasswordRequired.invoke();
        return;
      }
      if (error instanceof HttpError) {
        // Only status 403 goes to the admin callback; any other HTTP status, for example 500,
        // falls through to the same five-second failure toast as non-HTTP errors.
        if (((HttpError) error).statusCode == 403) {
          onAdminRequired.invoke();
          return;
        }
        Toasts.show(this, R.string.toast_upload_failed,
            new Object[] {fileName, ApiErrors.errorMessage(error)}, 5000L);
        return;
      }
      Toasts.show(this, R.string.toast_upload_failed,
          new Object[] {fileName, ApiErrors.errorMessage(error)}, 5000L);
      return;
    }
    throw new NoWhenBranchMatchedException();
  }

  public final boolean hasCameraDevice() {
    Object result;
    try {
      // getSystemService can return null and getCameraIdList can throw; both land in the catch, so
      // the method answers false instead of crashing.
      String[] cameraIds = this.getSystemService(CameraManager.class).getCameraIdList();
      result = cameraIds.length == 0 ? Boolean.FALSE : Boolean.TRUE;
    } catch (Throwable e) {
      result = ResultKt.createFailure(e);
    }
    // Worked cases: an empty id list gives false, one or more ids give true, and any throwable
    // gives false through the failure marker.
    return (Boolean) (result instanceof Result.Failure ? Boolean.FALSE : result);
  }

  public final void showPrivilegeError(ApiError error) {
    // A rejected password gets its own message; every other error is shown with its text from
    // ApiErrors.errorMessage.
    if (error instanceof PasswordInvalidError) {
      Toasts.show(this, R.string.toast_password_invalid, new Object[0], 5000L);
    } else {
      Toasts.show(this, R.string.toast_privilege_grant_failed, new Object[] {ApiErrors.errorMessage(error)}, 5000L);
    }
  }

  public final void refreshFileState(FileItem file, boolean silent) {
    // Unlike reloadFile, this passes the whole FileItem to UploadLinkCoroutine, not just its
    // remote id, so it runs even when remoteId is null.
    FileSearchViewModel viewModel = this.getViewModel();
    FileActionCallback callback = new FileActionCallback(silent, this, file);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new UploadLinkCoroutine(callback, viewModel, file, null, (byte) 9));
  }

  public final void startTaskRecognitionIfOnline() {
    // A true refreshRequired flag is treated as offline: the user gets a three-second toast and no
    // screen is opened.
    if (((Boolean) this.getViewModel().refreshRequired.getValue()).booleanValue()) {
      Toasts.show(this, R.string.error_task_photo_offline, new Object[0], 3000L);
    } else {
      this.launchTaskRecognition();
    }
  }

  public final void handleFileSync(FileItem file) {
    String fileId = file.remoteId;
    // Items never stored remotely have no id and are skipped without any message.
    if (fileId == null) return;
    // A DIVERGED file always gets the conflict dialog; its compare option is present only when
    // DiffRules.canDiffDownload allows it, and DivergedFileCallback handles the other choice.
    if (file.syncState == FileSource.DIVERGED) {
      ConfirmDialogs.showConflictDialog(this, file.name,
          DiffRules.canDiffDownload(file)
              ? new ConflictCheckCallback(this, file, (byte) 4)
              : null, null,
          new DivergedFileCallback(this, file, fileId, (byte) 1), 16);
      return;
    }
    // Files in any other sync state are downloaded straight away without asking.
    this.downloadToPath(file, fileId);
  }

  public final void downloadRemoteFile(FileItem file, boolean silent) {
    String fileId = file.remoteId;
    if (fileId == null) return;
    FileSearchViewModel viewModel = this.getViewModel();
    // The silent flag goes to both the callback and the task, which lets background syncs skip
    // user-facing feedback where those classes check it.
    FileActionCallback callback = new FileActionCallback(this, file, silent, (byte) 1);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new FileTransferTask(callback, viewModel, fileId, silent, null));
  }

  public final void uploadLocalFile(FileItem file) {
    // Uploads are refused while the view model flags that a refresh is required, with no message,
    // matching the hidden upload menu item in onPrepareOptionsMenu.
    if (((Boolean) this.getViewModel().refreshRequired.getValue()).booleanValue()) return;
    String relativePath = file.relativePath;
    if (relativePath == null) return;
    // A diverged file goes through confirmAndUpload with no source URI, so its compare option
    // depends only on the file's own relative path or local copy.
    if (file.syncState == FileSource.DIVERGED) {
      confirmAndUpload(file, null, new DivergedFileCallback(this, file, relativePath, (byte) 0));
      return;
    }
    // overwrite is false for a normal upload, so the task is not told to replace an existing
    // remote copy.
    uploadToPath(this, file, relativePath, false);
  }

  public final void processPendingBatch() {
    SyncBatch batch = this.pendingSyncBatch;
    if (batch == null) return;
    // The head of pending is the file to ask about now; the callbacks built below are expected to
    // move it out of pending and call this method again.
    FileItem head = (FileItem) CollectionsKt.firstOrNull(batch.pending);
    if (head == null) {
      // The field is cleared before the final callback runs, so a callback that starts a new batch
      // is not wiped out afterwards.
      this.pendingSyncBatch = null;
      batch.callback.invoke(batch.resolved);
      return;
    }
    boolean showCompare;
    // The compare option appears only when a diff is possible in the batch's direction, and for
    // uploads only when there is local content: a relative path or a local file.
    if (batch.isDownload) {
      showCompare = DiffRules.canDiffDownload(head);
    } else {
      showCompare = DiffRules.canDiffUpload(head, false)
          && (head.relativePath != null || head.hasLocalFile);
    }
    // Three outcomes, each bound to the same head and batch: compare (present only when
    // showCompare holds) and two choices whose meaning is set by PendingBatchCallback's selector
    // bytes 1 and 2.
    ConfirmDialogs.showBatchConflictDialog(this, head.name, batch.isDownload,
        showCompare ? new PendingBatchCallback(this, head, batch) : null,
        new PendingBatchCallback(batch, head, this, (byte) 1),
        new PendingBatchCallback(batch, head, this, (byte) 2));
  }

  public final GradientDrawable createRoundedBackground(int colorRes) {
    var drawable = new GradientDrawable();
    drawable.setColor(this.getColor(colorRes));
    // The radius is 6 dp turned into pixels, so corners look the same on every screen density.
    drawable.setCornerRadius(GeneralUtils.dpToPx(this, 6));
    return drawable;
  }

  public final void selectFilterTab(FileType type) {
    FileCategory category = null;
    // Takes the first category whose file type matches; when none matches, or the binding is not
    // built yet, the method changes nothing.
    Iterator iterator = FileCategory.entries.iterator();
    while (iterator.hasNext()) {
      Object entry = iterator.next();
      if (((FileCategory) entry).fileType == type) {
        category = (FileCategory) entry;
        break;
      }
    }
    if (category != null && this.binding != null) {
      // State and query are updated before the tab search, so the filter applies even if no tab
      // label maps to this category.
      this.currentCategory = category;
      FileSearchViewModel viewModel = this.getViewModel();
      FileType categoryType = category.fileType;
      viewModel.querySignal.setValue(categoryType);
      int tabCount = this.binding.tabLayout.getTabCount();
      for (int i = 0; i < tabCount; i++) {
        TabLayout tabLayout = this.binding.tabLayout;
        TabLayout.Tab tab = i < 0 || i >= tabLayout.getTabCount()
            ? null
            : tabLayout.getTabAt(i);
        if (tab != null) {
          CharSequence tabText = tab.getText();
          String label = tabText != null ? tabText.toString() : null;
          // Tabs are matched by label text through FileCategories.fromLabel, not by position, so
          // reordering tabs in the layout keeps this working.
          FileCategory categoryForLabel = FileCategories.fromLabel(label);
          if (categoryForLabel == category) {
            TabLayout parent = tab.parent;
            if (parent != null) {
              parent.selectTab(tab);
            } else {
              // Mirrors what selecting a detached tab would hit, failing loudly rather than
              // leaving the tab unselected without notice.
              throw new IllegalArgumentException("Tab not attached to a TabLayout");
            }
            // Stops at the first matching tab, so only one tab is ever selected per call.
            return;
          }
        }
      }
    }
  }

  /**
   * Turning spinning off only records the flag; RotationListener ends the animator after its turn, or onStop cancels
   * it. A new animator starts only when the refresh button exists and none is running, so repeated
   * calls never stack rotations.
   */
  public final void setRefreshSpinning(boolean spinning) {
    this.refreshing = spinning;
    if (!spinning) return;
    ImageButton button = this.refreshButton;
    if (button == null || this.refreshAnimator != null) return;
    ObjectAnimator animator = ObjectAnimator.ofFloat(button, View.ROTATION, new float[] {0.0f, 360.0f});
    // One full turn takes 800 ms; the linear interpolator keeps the speed constant across the
    // boundary of each repeat.
    animator.setDuration(800L);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setInterpolator(new LinearInterpolator());
    animator.addListener(new RotationListener(this, (byte) 3));
    animator.start();
    // Kept so later calls see a running rotation and onStop can cancel it.
    this.refreshAnimator = animator;
  }

  public final void promptAccountPassword(Function1 callback) {
    var passwordInput = new EditText(this);
    // The password variation masks the typed characters.
    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    passwordInput.setHint("Enter account password");
    var container = new FrameLayout(this);
    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; the margins are raw pixels, since
    // these layout params take no dp values.
    var params = new FrameLayout.LayoutParams(-1, -2);
    int margin = 48;
    params.leftMargin = margin;
    params.rightMargin = margin;
    params.topMargin = 16;
    params.bottomMargin = 16;
    container.addView(passwordInput, params);
    var builder = new AlertDialog.Builder(this);
    builder.setTitle("Protected File");
    builder.setMessage("Please enter your account password.");
    builder.setView(container);
    // Only OK hands the entered text on through PasswordDialogCallback; Cancel has no listener, so
    // it just closes the dialog and the callback is never called.
    PasswordDialogCallback okCallback = new PasswordDialogCallback((TextView) passwordInput, callback, this, (byte) 3);
    builder.setPositiveButton("OK", okCallback);
    builder.setNegativeButton("Cancel", null);
    builder.show();
  }

  public final void showQrCodeDialog(String title, String content, String message, Function0 onClose) {
    try {
      BarcodeFormat format = BarcodeFormat.QR_CODE;
      // The matrix is requested at 1024 by 1024, so the loops below index it directly with no
      // scaling.
      BitMatrix bitMatrix = new QRCodeWriter().encode(content, format, 1024, 1024);
      int size = 1024;
      // RGB_565 has no alpha channel and uses two bytes per pixel, enough for a black and white
      // code.
      var bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.RGB_565);
      for (int x = 0; x < size; x++) {
        for (int y = 0; y < size; y++) {
          // Copies the code pixel by pixel, about a million setPixel calls on the calling thread;
          // set bits become black and clear bits white.
          bitmap.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
        }
      }
      var imageView = new ImageView(this);
      imageView.setImageBitmap(bitmap);
      imageView.setAdjustViewBounds(true);
      imageView.setPadding(16, 16, 16, 16);
      var builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      builder.setMessage(message);
      builder.setView(imageView);
      // onClose runs on the Close button and also on back or an outside tap through the cancel
      // listener, so every normal way of leaving calls it.
      QrDismissCallback closeCallback = new QrDismissCallback(onClose, (byte) 0);
      builder.setPositiveButton("Close", closeCallback);
      builder.setOnCancelListener(new QrCancelListener(onClose));
      builder.show();
    } catch (Exception e) {
      // Any encoding or bitmap failure shows a toast and no dialog, and onClose is then never
      // called.
      Toasts.show(this, R.string.toast_qr_generation_failed, new Object[0], 3000L);
    }
  }

  public final void navigateToLogin() {
    var intent = new Intent(this, LoginActivity.class);
    // Clearing the task means back from the login screen cannot return to this activity, and
    // finish ends this instance at once.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    this.startActivity(intent);
    this.finish();
  }

  public final void launchTaskRecognition() {
    // The flag is set before launch, so a double tap cannot queue two task recognition screens.
    if (this.taskLaunchPending) return;
    this.taskLaunchPending = true;
    this.taskRecognitionLauncher.launch(new Intent(this, TaskRecognitionActivity.class));
  }

  public final void startAutoUpload(Function1 next) {
    // The preference is read on every call, so a change made in settings takes effect on the next
    // sync pass.
    boolean allowSync = this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getBoolean("auto_upload_igc", false);
    FileSearchViewModel viewModel = this.getViewModel();
    SyncResultAction resultCallback = new SyncResultAction(next, this, (byte) 3);
    MainActivityActionHandler errorCallback = new MainActivityActionHandler(this, (byte) 1);
    Job activeJob = viewModel.refreshJob;
    // While a sync job is still active, this only marks that another pass is wanted; no new job
    // starts and next is not invoked by this call.
    if (activeJob != null && activeJob.isActive()) {
      viewModel.refreshPending = true;
      return;
    }
    MutableStateFlow refreshing = viewModel.refreshing;
    Boolean newValue = Boolean.TRUE;
    // The refreshing flag is raised before launch, so observers such as the refresh spinner react
    // before the job does any work.
    refreshing.setValue(newValue);
    viewModel.refreshJob = BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new FileSyncContinuation(viewModel, resultCallback, allowSync, errorCallback, null));
  }

  public final void updateFileWithRevision(FileItem file, Integer expectedRevision, Function1 next) {
    String fileId = file.remoteId;
    if (fileId == null) return;
    // expectedRevision may be null and is passed to ShareFileTask unchanged; ConfirmTaskCallback
    // then passes results on to next.
    FileSearchViewModel viewModel = this.getViewModel();
    ConfirmTaskCallback callback = new ConfirmTaskCallback(next, this, file);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new ShareFileTask(callback, viewModel, fileId, expectedRevision, null, (byte) 0));
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // All four launchers must be registered before the activity is started, so they are set up
    // before the early return for a missing account.
    this.diffLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this, (byte) 0));
    this.filePickerLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this, (byte) 1));
    this.taskRecognitionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this, (byte) 2));
    this.cameraPermissionLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new LauncherCallback(this, (byte) 3));
    // Without an account the screen is never built and control moves to login.
    PreferencesHolder holder = (PreferencesHolder) this.sessionLazy.getValue();
    if (holder.getAccount() == null) {
      this.navigateToLogin();
      return;
    }
    View view = this.getLayoutInflater().inflate(R.layout.activity_main, null, false);
    // missingId always holds the id being looked up, so a failed lookup at any depth names that
    // exact view in the exception at the end.
    int missingId = R.id.appbar;
    if ((AppBarLayout) CommonHelpers.findViewDescendant(view, R.id.appbar) != null) {
      missingId = R.id.fab_smart_camera;
      ImageButton smartCameraButton = (ImageButton) CommonHelpers.findViewDescendant(view, R.id.fab_smart_camera);
      if (smartCameraButton != null) {
        missingId = R.id.file_list;
        RecyclerView fileList = (RecyclerView) CommonHelpers.findViewDescendant(view, R.id.file_list);
        if (fileList != null) {
          missingId = R.id.notification_area_layout;
          View notificationView = CommonHelpers.findViewDescendant(view, R.id.notification_area_layout);
          if (notificationView != null) {
            LinearLayout notificationRoot = (LinearLayout) notificationView;
            var notificationBanner = new NotificationAreaBinding(notificationRoot, (byte) 14);
            missingId = R.id.tab_layout;
            TabLayout tabs = (TabLayout) CommonHelpers.findViewDescendant(view, R.id.tab_layout);
            if (tabs != null) {
              missingId = R.id.toolbar_include;
              View toolbarView = CommonHelpers.findViewDescendant(view, R.id.toolbar_include);
              if (toolbarView != null) {
                var includedToolbar = ToolbarBinding.bindToolbar(toolbarView);
                missingId = R.id.update_banner_layout;
                View bannerView = CommonHelpers.findViewDescendant(view, R.id.update_banner_layout);
                if (bannerView != null) {
                  var updateBanner = ToolbarBinding.bindBanner(bannerView);
                  RelativeLayout root = (RelativeLayout) view;
                  this.binding = new ActivityMainBinding(root, smartCameraButton, fileList, notificationBanner, tabs,
                      includedToolbar, updateBanner);
                  this.setContentView(root);
                  // The custom toolbar becomes the action bar with its built-in title hidden; the
                  // app name is shown in the toolbar's own title view.
                  this.setSupportActionBar(this.binding.toolbarInclude.toolbar);
                  ActionBar supportActionBar = this.getSupportActionBar();
                  if (supportActionBar != null) {
                    supportActionBar.setDisplayShowTitleEnabled(false);
                  }
                  this.binding.toolbarInclude.title.setText(this.getString(R.string.app_name));
                  this.fileListAdapter = new FileListAdapter(new FileListCallback(this, (byte) 0),
                      new FileListClickCallback(this, (byte) 1), false, new FileTaskHandler((byte) 13));
                  this.binding.fileList.setLayoutManager(new LinearLayoutManager(this));
                  this.binding.fileList.setAdapter(this.fileListAdapter);
                  // The camera button stays hidden on devices with no camera.
                  if (this.hasCameraDevice()) {
                    ViewGroup.LayoutParams layoutParams = this.binding.smartCameraButton.getLayoutParams();
                    var buttonLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
                    View listView = this.binding.fileList;
                    int paddingLeft = listView.getPaddingLeft();
                    int paddingTop = this.binding.fileList.getPaddingTop();
                    int paddingRight = this.binding.fileList.getPaddingRight();
                    // Bottom padding equals the button's height plus its vertical margins, so the
                    // last list row can scroll clear of the floating button.
                    int paddingBottom = buttonLayoutParams.height + buttonLayoutParams.topMargin + buttonLayoutParams.bottomMargin;
                    listView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                    this.binding.smartCameraButton.setVisibility(View.VISIBLE);
                    this.binding.smartCameraButton.setOnClickListener(new ActivityClickListener(this, (byte) 1));
                  }
                  var tabLayout = this.binding.tabLayout;
                  TabSelectedListener tabListener = new TabSelectedListener(this, (byte) 1);
                  tabLayout.addOnTabSelectedListener(tabListener);
                  FileSearchViewModel viewModel = this.getViewModel();
                  FileType fileType = this.currentCategory.fileType;
                  // Sends the starting category's file type as the first query, so the list is
                  // filtered before any tab is touched.
                  viewModel.querySignal.setValue(fileType);
                  LinearLayout notificationLayout = this.binding.notificationArea.root;
                  Flow notificationBar = MainActivityTasksKt.notificationFlow(notificationLayout, viewModel.getNotifications());
                  // Both coroutines run in the lifecycle scope, so they are cancelled when the
                  // activity is destroyed; the first collects the notification flow bound to the
                  // notification area.
                  BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                      new BackgroundJobCoroutine(this, notificationBar, null, (byte) 5));
                  BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                      new MainActivityTasks(this, null, (byte) 9));
                  return;
                }
              }
            }
          }
        }
      }
    }
    // Reached only when a required view is missing; the message carries the resource name of the
    // view that failed.
    throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
  }

  @Override
  public final boolean onCreateOptionsMenu(Menu menu) {
    this.getMenuInflater().inflate(R.menu.main_menu, menu);
    // The refresh button is made once and reused whenever the menu is rebuilt, so its click
    // listener and any running animator stay attached to the same view.
    ImageButton button = this.refreshButton;
    if (button == null) {
      View inflated = this.getLayoutInflater().inflate(R.layout.action_refresh, null);
      ImageButton newButton = (ImageButton) inflated;
      newButton.setOnClickListener(new ActivityClickListener(this, (byte) 0));
      this.refreshButton = newButton;
      button = newButton;
    }
    ViewParent parent = button.getParent();
    ViewGroup parentGroup = parent instanceof ViewGroup ? (ViewGroup) parent : null;
    if (parentGroup != null) {
      // A view can have only one parent; it is detached from the previous menu's action view
      // before being attached to the new item.
      parentGroup.removeView(button);
    }
    MenuItem item = menu.findItem(R.id.action_refresh);
    if (item != null) {
      item.setActionView(button);
    }
    // Resyncs the spinner with the view model after each menu build, since the button may have
    // been missing when refreshing last changed.
    Boolean isRefreshing = (Boolean) this.getViewModel().refreshing.getValue();
    this.setRefreshSpinning(isRefreshing.booleanValue());
    return true;
  }

  @Override
  public final boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    if (id == R.id.action_settings) {
      Intent intent = new Intent(this, SettingsActivity.class);
      this.startActivity(intent);
      return true;
    }
    if (id == R.id.action_refresh) {
      this.getViewModel().refresh();
      return true;
    }
    if (id == R.id.action_upload_new) {
      // Three upload options are always offered, in this order; each runs an ActivityActionRunner
      // with its own selector.
      ArrayList sheetItems = CollectionsKt.arrayListOf(new ActionItem[] {
          new ActionItem(Objects.requireNonNull(this.getString(R.string.option_select_file)), R.drawable.ic_folder, new ActivityActionRunner(this, (byte) 2), false),
          new ActionItem(Objects.requireNonNull(this.getString(R.string.option_upload_qr_code)), R.drawable.ic_qr_code, new ActivityActionRunner(this, (byte) 3), false),
          new ActionItem(Objects.requireNonNull(this.getString(R.string.option_paste_link)), R.drawable.ic_link, new ActivityActionRunner(this, (byte) 4), false),
      });
      // The task option is added last and only on devices that report a camera.
      if (this.hasCameraDevice()) {
        ActionItem sheetItem = new ActionItem(Objects.requireNonNull(this.getString(R.string.option_create_task)), Integer.valueOf(R.drawable.ic_camera), new ActivityActionRunner(this, (byte) 0), false);
        sheetItems.add(sheetItem);
      }
      String title = this.getString(R.string.action_upload_new_file);
      LinkDialogs.showActionSheet(this, title, sheetItems, null);
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public final boolean onPrepareOptionsMenu(Menu menu) {
    // While refreshRequired is true the offline item shows and the upload item hides; when it is
    // false the opposite holds.
    boolean isRestricted = ((Boolean) this.getViewModel().refreshRequired.getValue()).booleanValue();
    MenuItem offlineItem = menu.findItem(R.id.action_offline);
    if (offlineItem != null) {
      offlineItem.setVisible(isRestricted);
    }
    MenuItem uploadItem = menu.findItem(R.id.action_upload_new);
    if (uploadItem != null) {
      uploadItem.setVisible(!isRestricted);
    }
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public final void onResume() {
    super.onResume();
    // Returning to this screen ends any pending task recognition launch, so the guard in
    // launchTaskRecognition opens again.
    this.taskLaunchPending = false;
    PreferencesHolder holder = (PreferencesHolder) this.sessionLazy.getValue();
    // The account is checked again on each resume, so signing out elsewhere sends the user to
    // login the next time this screen returns.
    if (holder.getAccount() == null) {
      this.navigateToLogin();
      return;
    }
    SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
    PendingShareFile pendingShareFile = null;
    String destinationUriString = prefs.getString("destination_folder", null);
    // A stored destination folder is required; without one the setup screen is started, and this
    // activity is not finished.
    if ((destinationUriString == null ? null : Uri.parse(destinationUriString)) != null) {
      FileSearchViewModel viewModel = this.getViewModel();
      FileType fileType = this.currentCategory.fileType;
      // Reapplies the current category's query on each resume so the list reflects changes made
      // while the screen was away.
      viewModel.querySignal.setValue(fileType);
      SharedPreferences sharePrefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
      String filePath = sharePrefs.getString("pending_share_file_path", null);
      String displayName = sharePrefs.getString("pending_share_display_name", null);
      // Both keys must be present; they are removed before the file is used, so a share is
      // processed at most once even if the upload later fails.
      if (filePath != null && displayName != null) {
        sharePrefs.edit().remove("pending_share_file_path").remove("pending_share_display_name").apply();
        pendingShareFile = new PendingShareFile(filePath, displayName);
      }
      if (pendingShareFile != null) {
        String pendingFilePath = pendingShareFile.path;
        String pendingDisplayName = pendingShareFile.displayName;
        var cachedFile = new File(pendingFilePath);
        // If the cached copy is gone, the user is told and this resume does no automatic sync.
        if (!cachedFile.exists()) {
          Toasts.show(this, R.string.share_upload_missing, new Object[] {pendingDisplayName}, 5000L);
          return;
        }
        Uri uri;
        try {
          // The authority is the package name plus .fileprovider; getUriForFile throws when the
          // file lies outside the provider's configured paths, which lands in the catch below.
          String authority = this.getApplicationContext().getPackageName() + ".fileprovider";
          uri = FileProvider.getUriForFile(this, authority, cachedFile);
        } catch (Exception e) {
          Toasts.show(this, R.string.share_upload_missing, new Object[] {pendingDisplayName}, 5000L);
          return;
        }
        Toasts.show(this, R.string.share_adding_to_cloud, new Object[] {pendingDisplayName}, 3000L);
        FileSearchViewModel sharedViewModel = this.getViewModel();
        // The file type is derived from the display name, so the name's extension decides how the
        // new file is classified.
        FileType newFileType = FileFormat.fromFileName(pendingDisplayName);
        // A pending share replaces the automatic sync for this resume; FileAddCallback receives
        // the content URI and name once the file is added.
        sharedViewModel.addFile(pendingDisplayName, newFileType, new FileAddCallback(this, uri, pendingDisplayName, (byte) 1));
        return;
      }
      // Consumes the one-shot skip so only this resume goes without an automatic sync.
      if (this.skipNextResume) {
        this.skipNextResume = false;
        return;
      }
      this.startAutoUpload(new MainActivityActionHandler(this, (byte) 0));
    } else {
      this.startActivity(new Intent(this, InitialSetupActivity.class));
    }
  }

  @Override
  public final void onStop() {
    super.onStop();
    Animator animator = this.refreshAnimator;
    if (animator != null) {
      // The field is cleared before cancel, because cancel calls the animator's listeners right
      // away and they must see no running animator; a later setRefreshSpinning can then start a
      // fresh one.
      this.refreshAnimator = null;
      animator.cancel();
      View button = this.refreshButton;
      if (button != null) {
        // Resets the icon to upright so it is not left at a partial angle.
        button.setRotation(0.0f);
      }
    }
  }

  public final void runIfFlagged(FileItem file, Function0 action) {
    // A null file or one without the isProtected flag runs the action at once, on the caller's
    // thread.
    if (file == null || !file.isProtected) {
      action.invoke();
      return;
    }
    FileSearchViewModel viewModel = this.getViewModel();
    FlaggedRunCallback flaggedCallback = new FlaggedRunCallback(action, this, (byte) 0);
    // Protected files run the action only through FlaggedRunCallback after SubmitEmailCoroutine
    // finishes.
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new SubmitEmailCoroutine(flaggedCallback, viewModel, null, (byte) 2));
  }

  public final void splitDivergedFiles(List fileItems, boolean silent, Function1 callback) {
    var divergedFiles = new ArrayList();
    var remainingFiles = new ArrayList();
    // Splits by sync state while keeping the input order within each group.
    for (Object fileItem : fileItems) {
      FileItem item = (FileItem) fileItem;
      if (item.syncState == FileSource.DIVERGED) {
        divergedFiles.add(fileItem);
      } else {
        remainingFiles.add(fileItem);
      }
    }
    // With nothing diverged the callback gets the original list unchanged and no dialog appears.
    if (divergedFiles.isEmpty()) {
      callback.invoke(fileItems);
      return;
    }
    // Copies are taken so later changes to the caller's list do not affect the batch; any batch
    // already stored is replaced.
    this.pendingSyncBatch = new SyncBatch(
        new ArrayList<>(divergedFiles),
        new ArrayList<>(remainingFiles),
        silent,
        callback);
    processPendingBatch();
  }

  public final void confirmAndUpload(FileItem file, Uri sourceUri, Function0 action) {
    // The upload choice is always offered; it wraps action in a DeferredAction.
    DeferredAction uploadAction = new DeferredAction(this, file, action, (byte) 0);
    boolean hasSource = sourceUri != null;
    // Comparing needs the diff rules to allow it and some local content: the given URI, the file's
    // relative path or a local file.
    boolean canCompare = DiffRules.canDiffUpload(file, hasSource)
        && (hasSource || file.relativePath != null || file.hasLocalFile);
    DeferredAction compareAction = canCompare
        ? new DeferredAction(this, file, sourceUri, (byte) 2)
        : null;
    ConfirmDialogs.showConflictDialog(this, file.name, compareAction, null, uploadAction, 20);
  }

  public final void reloadFile(FileItem file, boolean silent) {
    String fileId = file.remoteId;
    // As with the other remote operations, a file without a remote id is ignored.
    if (fileId == null) return;
    FileSearchViewModel viewModel = this.getViewModel();
    FileActionCallback callback = new FileActionCallback(this, file, silent, (byte) 5);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new UploadLinkCoroutine(callback, viewModel, fileId, null, (byte) 2));
  }

  /**
   * A link pasted into the paste-link dialog: a share link opens the shared file, an upload link
   * the upload screen, a task link task recognition; any other text is refused.
   */
  public final void handlePastedLink(String text) {
    // Trimming first lets links pasted with extra spaces or newlines still parse; the parsers are
    // tried in order and the first match wins.
    String link = text.trim();
    if (LinkParser.parseLink(link) != null) {
      this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), this, ShareLinkActivity.class));
    } else if (LinkDialogs.parseUploadLink(link) != null) {
      this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link), this, UploadLinkActivity.class));
    } else if (CommonHelpers.parseTaskUrl(link) != null) {
      var intent = new Intent(this, TaskRecognitionActivity.class);
      intent.putExtra("seeyou_task_link", link);
      // The task link goes through the result launcher under the seeyou_task_link extra, so its
      // result is handled by the same callback as a camera-started recognition.
      this.taskRecognitionLauncher.launch(intent);
    } else {
      Toasts.show(this, R.string.error_unsupported_link, new Object[0], 3000L);
    }
  }

  public final void downloadToPath(FileItem file, String fileId) {
    FileSearchViewModel viewModel = this.getViewModel();
    String name = file.name;
    String relativePath = file.relativePath;
    // The download target is the file's relative path, which may be null; ProfileActionCallback
    // receives the outcome.
    ProfileActionCallback callback = new ProfileActionCallback(this, file, (byte) 0);
    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
        new ShareFileTask(viewModel, name, fileId, relativePath, callback, null));
  }
}
