/*
 * Shows a screen for emailing a file: it reads the file's name and id from the launching intent
 * and closes at once if either is absent. Otherwise it inflates the layout, checks for every
 * required view, bundles them into a binding, and wires the toolbar, the file heading, the
 * recipient list adapter, the typed-address watcher, the consent checkbox and the send button. It
 * then starts a coroutine in the view model's scope, passing it a callback bound to this activity.
 * The send button's enabled state is computed from three inputs: consent, a pending recipient and
 * a typed address.
 */
package com.valrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.RecipientAdapter;
import unnamed.EmailTextWatcher;
import unnamed.FileSearchViewModel;
import unnamed.ConsentChangeListener;
import unnamed.CommonHelpers;
import unnamed.EmailUtilsKt;
import unnamed.ToolbarBinding;
import unnamed.ViewModelLazyInit;
import unnamed.ActivitySendEmailBinding;
import unnamed.SendEmailCallback;
import unnamed.ClickListener;
import unnamed.SubmitEmailCoroutine;

public final class SendEmailActivity extends AppCompatActivity {
    public static final int DEFAULT_MODE = 0;

    public ActivitySendEmailBinding binding;

    /**
     * Built with thread-safety mode NONE, so the view model is created unsynchronized on the first
     * getValue call; access must stay on one thread.
     */
    public final Lazy viewModelLazy;
    public String fileName;
    public String fileId;
    public final ArrayList recipients;
    public RecipientAdapter adapter;
    /**
     * When non-null, this alone satisfies the recipient part of the send-button rule, even if the
     * typed address is invalid.
     */
    public String pendingEmail;

    public SendEmailActivity() {
        this.viewModelLazy = LazyKt.lazy(
                LazyThreadSafetyMode.NONE,
                new ViewModelLazyInit(this, (byte) 2)
        );
        this.recipients = new ArrayList();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String intentFileName = this.getIntent().getStringExtra("file_name");
        String fileId = this.getIntent().getStringExtra("file_id");
        // Both extras are required; finishing here returns before inflation, so binding is never
        // assigned on this path.
        if (fileId == null || intentFileName == null) {
            this.finish();
            return;
        }
        fileName = intentFileName;
        this.fileId = fileId;

        int id;
        // A null parent with attachToRoot false yields a detached root that setContentView
        // attaches later.
        View root = this.getLayoutInflater().inflate(R.layout.activity_send_email, null, false);

        // Each lookup records its id first so a missing view can be reported below.
        id = R.id.appbar;
        // Each lookup is nested inside the previous one; the first null result falls through to
        // the throw at the end with id still naming that view, e.g. a missing recipient_list
        // leaves id equal to R.id.recipient_list.
        if ((AppBarLayout) CommonHelpers.findViewDescendant(
                root,
                id
        ) != null) {
            id = R.id.btn_send;
            Button btnSend;
            if ((btnSend = (Button) CommonHelpers.findViewDescendant(root, id)) != null) {
                id = R.id.check_email_consent;
                CheckBox emailCheckbox;
                if ((emailCheckbox = (CheckBox) CommonHelpers.findViewDescendant(root, id)) != null) {
                    id = R.id.file_name_heading;
                    TextView fileNameHeading;
                    if ((fileNameHeading = (TextView) CommonHelpers.findViewDescendant(root, id)) != null) {
                        id = R.id.input_new_email;
                        EditText newEmailInput;
                        if ((newEmailInput = (EditText) CommonHelpers.findViewDescendant(root, id)) != null) {
                            id = R.id.recipient_list;
                            RecyclerView recipientList;
                            if ((recipientList = (RecyclerView) CommonHelpers.findViewDescendant(root, id)) != null) {
                                id = R.id.toolbar_include;
                                View toolbarView;
                                if ((toolbarView = CommonHelpers.findViewDescendant(root, id)) != null) {
                                    ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                    // The layout root must be a RelativeLayout or this cast throws
                                    // ClassCastException.
                                    RelativeLayout rootLayout = (RelativeLayout) root;
                                    binding = new ActivitySendEmailBinding(rootLayout, btnSend, emailCheckbox, fileNameHeading, newEmailInput, recipientList, toolbarBinding);
                                    setContentView(rootLayout);
                                    // The toolbar must become the support action bar first, or
                                    // getSupportActionBar would not return an action bar for it.
                                    setSupportActionBar(binding.toolbarInclude.toolbar);
                                    ActionBar actionBar = getSupportActionBar();
                                    if (actionBar != null) {
                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                    }

                                    TextView toolbarTitle = binding.toolbarInclude.toolbarTitle;
                                    toolbarTitle.setText(getString(R.string.share_send_email));
                                    TextView heading = binding.fileNameHeading;
                                    heading.setText(fileName);
                                    // The adapter receives the new-recipient label and two
                                    // callbacks on this activity that differ only in their byte
                                    // tag.
                                    adapter = new RecipientAdapter(Objects.requireNonNull(getString(R.string.send_email_new_recipient)), new SendEmailCallback(SendEmailActivity.this, (byte) 0), new SendEmailCallback(SendEmailActivity.this, (byte) 1));
                                    RecyclerView list = binding.recipientList;
                                    // A RecyclerView shows nothing without a layout manager, so
                                    // this is set alongside the adapter.
                                    list.setLayoutManager(new LinearLayoutManager(this));
                                    list.setAdapter(adapter);
                                    EditText emailInput = binding.inputNewEmail;
                                    emailInput.addTextChangedListener(new EmailTextWatcher(
                                            SendEmailActivity.this));
                                    CheckBox consentBox = binding.checkEmailConsent;
                                    consentBox.setOnCheckedChangeListener(new ConsentChangeListener(SendEmailActivity.this, (byte) 2));
                                    Button sendButton = binding.btnSend;
                                    ClickListener clickListener = new ClickListener(SendEmailActivity.this, (byte) 2);
                                    sendButton.setOnClickListener(clickListener);
                                    // This first getValue call creates the view model through the
                                    // lazy initializer.
                                    FileSearchViewModel viewModel = (FileSearchViewModel) this.viewModelLazy.getValue();
                                    SendEmailCallback onResult = new SendEmailCallback(SendEmailActivity.this, (byte) 2);
                                    // Launching in viewModelScope ties the coroutine to the view
                                    // model's lifetime, so it is cancelled when the view model is
                                    // cleared, and it runs on the view model's own dispatcher.
                                    BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new SubmitEmailCoroutine(onResult, viewModel, null, (byte) 3));
                                    // Returning here is what skips the missing-view exception on
                                    // success.
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        }

        // getResourceName turns the numeric id into its resource name so the message identifies
        // the absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /**
     * Reads the current consent, pending recipient and typed text on each call, so it reflects the
     * latest state whenever invoked; binding must already be set.
     */
    public final void updateSendButtonState() {
        Button sendButton = binding.btnSend;
        String selectedEmail = this.pendingEmail;
        // The text is re-parsed on every call; for example, a checked box with no pending
        // recipient and text that parseEmail rejects leaves the button disabled.
        String typedEmail = binding.inputNewEmail.getText().toString();
        boolean consentGiven = binding.checkEmailConsent.isChecked();
        // Sending needs consent plus either a pending recipient or a valid typed address.
        sendButton.setEnabled(consentGiven && (selectedEmail != null || EmailUtilsKt.parseEmail(typedEmail) != null));
    }
}
