/*
 * A single Runnable whose kind byte picks one of five deferred actions for the task capture
 * screen. Any other kind does nothing. Kinds 3 and 4 are image capture callbacks. They post their
 * results to the activity's UI thread as kind 7 or 8, or as a CaptureResultRunnable, so the view
 * changes in those kinds run there. Kind 5 handles one scanned QR string by trying, in order, a
 * share link, an upload link, a task link and a raw task payload. Scans share the activity's
 * resultDelivered, requestPending and lastScanTime fields.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Size;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.view.PreviewView;
import androidx.core.content.FileProvider;
import androidx.lifecycle.ViewModelKt;

import com.valrirel.R;
import com.valrirel.ShareLinkActivity;
import com.valrirel.TaskCaptureActivity;
import com.valrirel.UploadLinkActivity;
import com.valrirel.databinding.ActivityTaskCaptureBinding;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class CaptureTaskRunnable implements Runnable {

    // Selects which deferred action run() performs
    public final byte kind;

    /**
     * A CaptureCallback for kinds 3 and 4, and a TaskCaptureActivity for kinds 5, 7 and 8.
     */
    public final Object target;

    /**
     * An ImageCaptureException for kinds 3 and 7, an ImageProxy for 4, the scanned String for 5
     * and a Throwable for 8.
     */
    public final Object argument;

    public CaptureTaskRunnable(Object target, Object argument, byte kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 3:
                CaptureCallback captureCallback = (CaptureCallback) this.target;
                ImageCaptureException captureException = (ImageCaptureException) this.argument;
                final Activity activity = (TaskCaptureActivity) captureCallback.handler.owner;
                // The exception is passed on unchanged to kind 7, which changes views and so is
                // posted to the UI thread.
                activity.runOnUiThread(new CaptureTaskRunnable(activity, captureException, (byte) 7));
                break;
            case 4:
                CaptureCallback saveCallback = (CaptureCallback) this.target;
                ImageProxy capturedImage = (ImageProxy) this.argument;
                QrCodeAnalyzer saveHandler = saveCallback.handler;
                // A null image fails here, before anything is saved.
                Objects.requireNonNull(capturedImage);
                TaskCaptureActivity saveActivity = (TaskCaptureActivity) saveHandler.owner;
                String label = (String) saveHandler.label;
                Object saveResult;
                try {
                    // An exception from saveImage is turned into a Result.Failure, so success and
                    // failure both go through the single check below.
                    saveResult = saveActivity.saveImage(capturedImage, label);
                } catch (Throwable saveFailure) {
                    saveResult = ResultKt.createFailure(saveFailure);
                }
                Throwable saveError = saveResult instanceof Result.Failure ? ((Result.Failure) saveResult).exception : null;
                if (saveError == null) {
                    File file = (File) saveResult;
                    // The authority is the package name plus ".fileprovider", so package "a.b"
                    // gives "a.b.fileprovider". FileProvider rejects an authority that no declared
                    // provider uses.
                    Uri uri = FileProvider.getUriForFile(saveActivity, saveActivity.getPackageName() + ".fileprovider", file);
                    saveActivity.runOnUiThread(new CaptureResultRunnable(saveActivity, uri, label, file, (byte) 3));
                } else {
                    // Only the failure path closes the image here, before the error is reported on
                    // the UI thread.
                    capturedImage.close();
                    saveActivity.runOnUiThread(new CaptureTaskRunnable(saveActivity, saveError, (byte) 8));
                }
                break;
            case 5:
                TaskCaptureActivity scanActivity = (TaskCaptureActivity) this.target;
                Lazy viewModelLazy = scanActivity.viewModelLazy;
                String scanned = (String) this.argument;
                // Once a link has opened another screen, any scan that arrives before the activity
                // is gone stops here.
                if (scanActivity.resultDelivered) {
                    break;
                } else {
                    // The first check that matches wins: share link, upload link, task link, then
                    // raw payload.
                    String shareLink = CommonHelpers.validateHostUrl(scanned, CommonHelpers.currentHost());
                    if (shareLink != null) {
                        // Set before starting the next activity so later scans stop at the check
                        // above; finish then closes the scanner.
                        scanActivity.resultDelivered = true;
                        scanActivity.startActivity(new Intent(scanActivity, ShareLinkActivity.class).setData(Uri.parse(shareLink)));
                        scanActivity.finish();
                        break;
                    } else {
                        String uploadLink = CommonHelpers.validateHostUrlAlt(scanned, CommonHelpers.currentHost());
                        if (uploadLink != null) {
                            scanActivity.resultDelivered = true;
                            scanActivity.startActivity(new Intent(scanActivity, UploadLinkActivity.class).setData(Uri.parse(uploadLink)));
                            scanActivity.finish();
                            break;
                        } else {
                            String taskLink = CommonHelpers.parseTaskUrl(scanned);
                            if (taskLink != null) {
                                // requestPending is set just before a request launches, so further
                                // task scans are dropped while it is true.
                                if (scanActivity.requestPending) {
                                    break;
                                } else {
                                    long now = SystemClock.elapsedRealtime();
                                    // Throttle scan handling to once per 2.5 seconds
                                    if (now - scanActivity.lastScanTime > 2500) {
                                        // lastScanTime moves only when the window has passed. A
                                        // scan 1000 ms after the last accepted one is dropped; one
                                        // 2600 ms after is handled.
                                        scanActivity.lastScanTime = now;
                                        // When the refreshRequired state is true, no request is sent
                                        // and an offline toast is shown. requestPending stays false,
                                        // so a later scan can retry.
                                        if (((FileSearchViewModel) viewModelLazy.getValue()).refreshRequired.getValue()) {
                                            String message = scanActivity.getString(R.string.error_task_link_offline);
                                            scanActivity.showToast(message, Toast.LENGTH_SHORT);
                                            break;
                                        } else {
                                            scanActivity.requestPending = true;
                                            FileSearchViewModel viewModel = (FileSearchViewModel) viewModelLazy.getValue();
                                            // Kind 0 on both the callback and CancellableCall
                                            // marks the link form; the raw payload below uses kind
                                            // 1 for both.
                                            TaskRequestCallback linkCallback = new TaskRequestCallback(scanActivity, taskLink, (byte) 0);
                                            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new CancellableCall(viewModel, linkCallback, taskLink, null, (byte) 0));
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            } else {
                                String normalized = StringsKt.trim(StringsKt.trimStart(StringsKt.trim(scanned).toString(), '\ufeff')).toString();
                                String taskJson;
                                // Accept either an "XCTSK:" payload or a bare JSON object
                                if (StringsKt.startsWith(normalized, "XCTSK:", true)) {
                                    // The prefix test ignores case and the prefix is rewritten in
                                    // upper case, so "xctsk:abc" becomes "XCTSK:abc".
                                    taskJson = "XCTSK:".concat(normalized.substring(6));
                                } else if (StringsKt.startsWith(normalized, "{", false) && StringsKt.endsWith(normalized, "}", false)) {
                                    // A bare JSON object gets the same prefix, so both accepted
                                    // forms reach the request alike.
                                    taskJson = "XCTSK:".concat(normalized);
                                } else {
                                    taskJson = null;
                                }
                                if (taskJson == null) {
                                    // Unrecognised text shows a toast at most once per 2.5 second
                                    // window. It shares lastScanTime with task scans, so a
                                    // rejected scan also delays the next task scan.
                                    long now = SystemClock.elapsedRealtime();
                                    if (now - scanActivity.lastScanTime > 2500) {
                                        scanActivity.lastScanTime = now;
                                        String message = scanActivity.getString(R.string.error_not_task_qr);
                                        scanActivity.showToast(message, Toast.LENGTH_SHORT);
                                        break;
                                    } else {
                                        break;
                                    }
                                } else if (scanActivity.requestPending) {
                                    break;
                                } else {
                                    long now = SystemClock.elapsedRealtime();
                                    if (now - scanActivity.lastScanTime > 2500) {
                                        scanActivity.lastScanTime = now;
                                        // Same refreshRequired check as the link path, but it
                                        // shows the QR payload's own offline message.
                                        if (!((FileSearchViewModel) viewModelLazy.getValue()).refreshRequired.getValue()) {
                                            scanActivity.requestPending = true;
                                            FileSearchViewModel viewModel = (FileSearchViewModel) viewModelLazy.getValue();
                                            TaskRequestCallback jsonCallback = new TaskRequestCallback(scanActivity, taskJson, (byte) 1);
                                            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new CancellableCall(viewModel, jsonCallback, taskJson, null, (byte) 1));
                                            break;
                                        } else {
                                            String message = scanActivity.getString(R.string.error_task_qr_offline);
                                            scanActivity.showToast(message, Toast.LENGTH_SHORT);
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            // Every path in kind 5 ends in a break, so it never falls into this case.
            case 7:
                final TaskCaptureActivity captureActivity = (TaskCaptureActivity) this.target;
                final ImageCaptureException captureFailure = (ImageCaptureException) this.argument;
                // Resets cameraBound and re-enables the capture button so another capture can be
                // started.
                captureActivity.cameraBound = false;
                ActivityTaskCaptureBinding captureBinding = captureActivity.binding;
                if (captureBinding == null) {
                    // The call always throws, so the throw null after it is never reached; a null
                    // binding is reported as the uninitialized property "binding".
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                captureBinding.captureButton.setEnabled(true);
                String message = captureFailure.getMessage();
                // Falls back to the name "ImageCaptureException" when the exception has no message.
                if (message == null) {
                    message = ImageCaptureException.class.getSimpleName();
                }
                // The message is formatted into error_capture_failed and shown as a long toast.
                Toast.makeText(captureActivity, captureActivity.getString(R.string.error_capture_failed, message), Toast.LENGTH_LONG).show();
                break;
            case 8:
                final TaskCaptureActivity failedActivity = (TaskCaptureActivity) this.target;
                final Throwable failure = (Throwable) this.argument;
                failedActivity.cameraBound = false;
                ActivityTaskCaptureBinding failedBinding = failedActivity.binding;
                if (failedBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                    throw null;
                }
                failedBinding.captureButton.setEnabled(true);
                String failureMessage = failure.getMessage();
                // Unlike kind 7, the fallback is the runtime class name, so an IOException without
                // a message shows "IOException".
                if (failureMessage == null) {
                    failureMessage = failure.getClass().getSimpleName();
                }
                Toast.makeText(failedActivity, failedActivity.getString(R.string.error_capture_failed, failureMessage), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
