/*
 * Holds typed references to the task capture layout's views and offers two ways to get them:
 * inflate builds the layout and hands its root to bind, while bind works on a view tree that
 * already exists. bind looks up each required view by id in a fixed order and builds the binding
 * only when all seven are found, wrapping the included toolbar in its own ToolbarBinding. The
 * first missing view ends the lookup with a NullPointerException that names that view's resource,
 * so a layout change shows up at bind time rather than on a later field access.
 */
package com.valrirel.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.camera.view.PreviewView;

import com.valrirel.R;

import unnamed.ToolbarBinding;

/** View binding of layout activity_task_capture. */
public final class ActivityTaskCaptureBinding {
    private final LinearLayout rootView;
    public final Button captureButton;
    public final Button debugContinueButton;
    public final ImageView debugPreviewImage;
    public final Button debugRetakeButton;
    public final Button galleryButton;
    public final PreviewView previewView;
    public final ToolbarBinding toolbarInclude;

    private ActivityTaskCaptureBinding(LinearLayout rootView, Button captureButton, Button debugContinueButton,
            ImageView debugPreviewImage, Button debugRetakeButton, Button galleryButton, PreviewView previewView,
            ToolbarBinding toolbarInclude) {
        this.rootView = rootView;
        this.captureButton = captureButton;
        this.debugContinueButton = debugContinueButton;
        this.debugPreviewImage = debugPreviewImage;
        this.debugRetakeButton = debugRetakeButton;
        this.galleryButton = galleryButton;
        this.previewView = previewView;
        this.toolbarInclude = toolbarInclude;
    }

    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with no parent, so the root gets no layout params from a container.
     */
    public static ActivityTaskCaptureBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static ActivityTaskCaptureBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Always inflates with attach set to false and adds the root afterwards, so the binding's
        // root is the inflated LinearLayout and not parent; parent must be non-null whenever
        // attachToParent is true.
        View root = inflater.inflate(R.layout.activity_task_capture, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static ActivityTaskCaptureBinding bind(View rootView) {
        // id is reassigned before every lookup, so when a check fails it still holds the id that
        // was not found; for example, a missing gallery button leaves id at R.id.gallery_button
        // and the message names that resource.
        int id = R.id.capture_button;
        Button captureButton = rootView.findViewById(id);
        if (captureButton != null) {
            id = R.id.debug_continue_button;
            Button debugContinueButton = rootView.findViewById(id);
            if (debugContinueButton != null) {
                id = R.id.debug_preview_image;
                ImageView debugPreviewImage = rootView.findViewById(id);
                if (debugPreviewImage != null) {
                    id = R.id.debug_retake_button;
                    Button debugRetakeButton = rootView.findViewById(id);
                    if (debugRetakeButton != null) {
                        id = R.id.gallery_button;
                        Button galleryButton = rootView.findViewById(id);
                        if (galleryButton != null) {
                            id = R.id.preview_view;
                            PreviewView previewView = rootView.findViewById(id);
                            if (previewView != null) {
                                id = R.id.toolbar_include;
                                View toolbarInclude = rootView.findViewById(id);
                                if (toolbarInclude != null) {
                                    // rootView must be a LinearLayout, otherwise this cast throws
                                    // ClassCastException even when every child view was found.
                                    return new ActivityTaskCaptureBinding((LinearLayout) rootView, captureButton,
                                            debugContinueButton, debugPreviewImage, debugRetakeButton, galleryButton,
                                            previewView, ToolbarBinding.bind(toolbarInclude));
                                }
                            }
                        }
                    }
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
    }
}
