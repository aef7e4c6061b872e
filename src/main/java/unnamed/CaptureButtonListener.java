/*
 * Handles clicks for the buttons of a TaskCaptureActivity, choosing the action from the byte id
 * given at construction. Id 0 launches an image picker, 1 starts a camera capture, 2 discards the
 * pending photo and restores the live preview, and any other id hands the pending photo back as
 * the activity's result. All state lives on the activity. cameraBound is set by a capture and
 * cleared by the id 2 branch here. pendingPhoto is consumed by either the discard branch or the
 * deliver branch.
 */
package unnamed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.camera.core.ImageCapture;
import androidx.camera.view.PreviewView;

import com.valrirel.R;
import com.valrirel.TaskCaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

public final class CaptureButtonListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0, 1 and 2 have their own cases, and every other value falls
     * to the default delivery branch.
     */
    public final byte buttonId;
    public CaptureButtonListener(TaskCaptureActivity activity, byte buttonId) {
        this.buttonId = buttonId;
        this.activity = activity;
    }
    public final TaskCaptureActivity activity;
    @Override
    public void onClick(View view) {
        int buttonId = this.buttonId;
        TaskCaptureActivity activity = this.activity;
        switch (buttonId) {
            case 0: {
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setType("image/*");
                activity.pickImageLauncher.launch(intent);
                return;
            }
            case 1: {
                // Without the CAMERA permission the tap only launches the permission request and
                // returns; nothing is captured on this tap.
                if (CoroutineLauncher.checkSelfPermission(activity, "android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
                    activity.cameraPermissionLauncher.launch("android.permission.CAMERA");

                    return;
                } else if (activity.imageCapture == null) {
                    Toast.makeText(
                            /* context = */ activity,
                            /* resId = */ R.string.error_camera_unavailable,
                            /* duration = */ Toast.LENGTH_SHORT
                    ).show();
                    return;
                } else if (activity.cameraBound) {
                    return;
                }
                // The flag is raised and the capture button disabled before any work starts, so a
                // second tap cannot start another capture.
                activity.cameraBound = true;
                // Every read of viewBinding is checked separately, and a null binding fails
                // through throwUninitialized naming binding.
                ActivityLoginBinding binding = activity.viewBinding;
                if (binding == null) {
                    Intrinsics.throwUninitialized("binding");
                    throw null;
                } else {
                    ((ImageButton) binding.captureButton).setEnabled(false);
                    int rotation = activity.lastRotation;
                    // Stores the rotation last seen by the activity in sequenceNumber at the
                    // moment of the shot.
                    activity.sequenceNumber = rotation;
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    Date date = new Date();
                    String dateString = format.format(date);
                    // The name is TASK_ followed by the yyyyMMdd_HHmmss timestamp and .jpg;
                    // Locale.US keeps the digits ASCII whatever the device locale.
                    String name = Strings.buildName("TASK_", dateString, ".jpg");
                    ActivityLoginBinding binding2 = activity.viewBinding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitialized("binding");
                        throw null;
                    } else {
                        int viewWidth = ((PreviewView) binding2.previewView).getWidth();
                        ActivityLoginBinding binding3 = activity.viewBinding;
                        if (binding3 == null) {
                            Intrinsics.throwUninitialized("binding");
                            throw null;
                        } else {
                            int viewHeight = ((PreviewView) binding3.previewView).getHeight();
                            // With a zero or negative preview dimension the centre metering step
                            // is skipped, but the capture below still runs.
                            if (viewWidth <= 0 || viewHeight <= 0) {
                                // do nothing
                            } else {
                                ActivityLoginBinding binding4 = activity.viewBinding;
                                if (binding4 == null) {
                                    Intrinsics.throwUninitialized("binding");
                                    throw null;
                                } else {
                                    PreviewView preview = (PreviewView) binding4.previewView;
                                    // The metering point is the preview centre, e.g. 540.0, 960.0
                                    // for a 1080 by 1920 view; float division keeps odd sizes
                                    // exact, so a width of 1081 gives 540.5.
                                    float centerX = viewWidth / 2.0F;
                                    float centerY = viewHeight / 2.0F;
                                    pl0 point = preview.getMeteringPointFactory().a(centerX, centerY);
                                    // A b30 is built around the point with argument 3 and its a
                                    // field set to 0; a second b30 constructed from that builder
                                    // is the action passed to camera.J.X.e.
                                    b30 builder = new b30(point, 3);
                                    builder.a = 0;
                                    b30 action = new b30(builder);
                                    try {
                                        jf0 camera = activity.camera;
                                        // A null camera skips sending the action.
                                        if (camera != null) {
                                            camera.J.X.e(action);
                                        }
                                    } catch (Throwable throwable) {
                                        // focusing on the center is best effort
                                    }
                                }
                            }
                            // Capture is skipped once a result has been delivered or the activity
                            // is finishing or destroyed; in that case cameraBound stays set and
                            // the capture button stays disabled.
                            if (!activity.resultDelivered && !activity.isFinishing() && !activity.isDestroyed()) {
                                ImageCapture capture = activity.imageCapture;
                                if (capture == null) {
                                    Intrinsics.throwUninitialized("imageCapture");
                                    throw null;
                                }
                                ExecutorService executor = activity.executor;
                                if (executor == null) {
                                    Intrinsics.throwUninitialized("cameraExecutor");
                                    throw null;
                                }
                                // A QrCodeAnalyzer is constructed with the activity, the file name
                                // and byte 26, and is handed to imageCapture's G method together
                                // with the camera executor.
                                QrCodeAnalyzer combiner = new QrCodeAnalyzer(activity, name, (byte) 26);
                                capture.G(executor, combiner);
                            }
                        }
                    }
                }
                return;
            }
            case 2: {
                PendingPhoto pendingPhoto = activity.pendingPhoto;
                if (pendingPhoto != null) {
                    // Deletes the discarded photo's file, then clears pendingPhoto even when there
                    // was none.
                    pendingPhoto.file.delete();

                }
                activity.pendingPhoto = null;
                ActivityLoginBinding binding = activity.viewBinding;
                if (binding == null) {
                    Intrinsics.throwUninitialized("binding");
                    throw null;
                } else {
                    ((ImageView) binding.photoView).setImageDrawable(null);
                    // Resets the displayed rotation to 0 before the views are switched back to the
                    // live preview state.
                    activity.applyDisplayRotation(0);
                    ActivityLoginBinding binding2 = activity.viewBinding;
                    if (binding2 == null) {
                        Intrinsics.throwUninitialized("binding");
                        throw null;
                    } else {
                        ((PreviewView) binding2.previewView).setVisibility(View.VISIBLE);
                        ActivityLoginBinding binding3 = activity.viewBinding;

                        if (binding3 == null) {
                            Intrinsics.throwUninitialized("binding");
                            throw null;
                        } else {
                            ((ImageView) binding3.photoView).setVisibility(View.GONE);
                            ActivityLoginBinding binding4 = activity.viewBinding;
                            if (binding4 == null) {
                                Intrinsics.throwUninitialized("binding");
                                throw null;
                            } else {
                                ((ImageButton) binding4.galleryButton).setVisibility(View.VISIBLE);
                                ActivityLoginBinding binding5 = activity.viewBinding;
                                if (binding5 == null) {
                                    Intrinsics.throwUninitialized("binding");
                                    throw null;
                                } else {
                                    ((ImageButton) binding5.captureButton).setVisibility(View.VISIBLE);
                                    ActivityLoginBinding binding6 = activity.viewBinding;
                                    if (binding6 == null) {
                                        Intrinsics.throwUninitialized("binding");
                                        throw null;
                                    } else {
                                        ((ImageButton) binding6.retakeButton).setVisibility(View.GONE);
                                        ActivityLoginBinding binding7 = activity.viewBinding;
                                        if (binding7 == null) {
                                            Intrinsics.throwUninitialized("binding");
                                            throw null;
                                        } else {
                                            ((ImageButton) binding7.confirmButton).setVisibility(View.GONE);
                                            // Clearing cameraBound and re-enabling the capture
                                            // button undoes what the capture branch set, allowing
                                            // the next shot.
                                            activity.cameraBound = false;
                                            ActivityLoginBinding binding9 = activity.viewBinding;
                                            if (binding9 == null) {
                                                Intrinsics.throwUninitialized("binding");
                                                throw null;
                                            } else {
                                                ((ImageButton) binding9.captureButton).setEnabled(true);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            default: {
                // pendingPhoto is cleared before returnResult is called, so a second tap finds
                // null and delivers nothing; with no pending photo the tap does nothing.
                PendingPhoto pendingPhoto = activity.pendingPhoto;
                if (pendingPhoto != null) {
                    activity.pendingPhoto = null;
                    activity.returnResult("photo", pendingPhoto.uri, pendingPhoto.mimeType);
                }
                return;
            }
        }
    }
}
