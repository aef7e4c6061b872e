/*
 * Shows a blocking screen whose message is chosen from the intent's "status" extra. It wires the
 * button to ClickListener and registers BackPressCallback on the back dispatcher. onNewIntent
 * stores the new intent and chooses the message again, so a repeat launch updates the text already
 * on screen.
 */
package com.valrirel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import kotlin.jvm.internal.Intrinsics;

import unnamed.BackPressCallback;
import unnamed.ClickListener;
import unnamed.CommonHelpers;
import unnamed.ActivityForceUpdateBinding;

public final class ForceUpdateActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate; showStatusMessage throws UninitializedPropertyAccessException if it is
     * called first.
     */
    public static final int DEFAULT_CODE = 0;public ActivityForceUpdateBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_force_update, null, false);
        // viewId tracks the lookup in progress, so the final exception names the first missing
        // view.
        int viewId = R.id.btn_force_update;
        Button button = (Button) CommonHelpers.findViewDescendant(root, R.id.btn_force_update);
        if (button != null) {
            viewId = R.id.force_update_message;
            TextView messageView = (TextView) CommonHelpers.findViewDescendant(root, R.id.force_update_message);
            if (messageView != null) {
                viewId = R.id.force_update_title;
                TextView titleView = (TextView) CommonHelpers.findViewDescendant(root, R.id.force_update_title);
                if (titleView != null) {
                    // The title view must exist for setup to continue, but only the root, button
                    // and message are kept in the binding.
                    this.binding = new ActivityForceUpdateBinding((LinearLayout) root, button, messageView);
                    setContentView((LinearLayout) root);

                    ActivityForceUpdateBinding binding = this.binding;
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    binding.button.setOnClickListener(new ClickListener(this, (byte) 0));
                    // An enabled callback tied to this lifecycle receives back presses in place of
                    // the default handling while the activity is at least started.
                    this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 0, true));

                    Intent intent = getIntent();
                    showStatusMessage(intent);
                    return;
                }
            }
        }
        
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(viewId));
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent calls return the newest one.
        setIntent(intent);
        showStatusMessage(intent);
    }

    public final void showStatusMessage(Intent intent) {
        String status = intent.getStringExtra("status");
        ActivityForceUpdateBinding binding = this.binding;
        if (binding != null) {
            // areEqual is null-safe, so only "blocked" picks the blocked text; any other value,
            // including a missing extra, picks the unsupported text.
            binding.message.setText(getString(Intrinsics.areEqual(status, "blocked") ? R.string.msg_blocked_version : R.string.msg_unsupported_version));
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
}
