/*
 * Shows the login screen. onCreate inflates the layout and checks each required view, binds the
 * toolbar and the update banner, fills the email field from the saved "last_email" preference, and
 * attaches listeners bound to this activity to the password field, the login button and four
 * links. It then starts two coroutines: one in the activity's lifecycle scope and a
 * VersionCheckTask in the view model's scope on its dispatcher. attemptLogin reads both fields
 * and, when both are non-empty, shows the progress bar and launches a SuspendTask with the entered
 * credentials. The preferences holder, API service and view model are built lazily by
 * LoginLazyInitializer on first use.
 */
package com.valrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;

import com.google.android.material.appbar.AppBarLayout;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.ActivityLoginBinding;
import unnamed.BackPressCallback;
import unnamed.CommonHelpers;
import unnamed.EditorActionListener;
import unnamed.FileSearchViewModel;
import unnamed.LoginLazyInitializer;
import unnamed.LoginClickListener;
import unnamed.LoginCoroutine;
import unnamed.PreferencesHolder;
import unnamed.SuspendTask;
import unnamed.ToolbarBinding;
import unnamed.VersionCheckTask;

public final class LoginActivity extends AppCompatActivity {
    public ActivityLoginBinding binding;
    public final Lazy prefsLazy$delegate;
    public final Lazy apiServiceLazy;
    /**
     * The first two lazies lock so any thread may read them first. This one uses NONE, with no
     * locking, so its first read must come from one thread only; here that read happens in
     * onCreate on the main thread.
     */
    public final Lazy viewModelLazy$delegate;

    /**
     * Nothing is built in the constructor. Each initializer runs at its first getValue call, and
     * for the preferences and view model that call comes in onCreate, after super.onCreate.
     */
    public LoginActivity() {
        LoginLazyInitializer prefsInitializer = new LoginLazyInitializer(this, (byte) 0);
        LazyThreadSafetyMode mode = LazyThreadSafetyMode.SYNCHRONIZED;
        this.prefsLazy$delegate = LazyKt.lazy(mode, prefsInitializer);
        this.apiServiceLazy = LazyKt.lazy(mode, new LoginLazyInitializer(this, (byte) 1));
        LoginLazyInitializer viewModelInitializer = new LoginLazyInitializer(this, (byte) 2);
        this.viewModelLazy$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, viewModelInitializer);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = this.getLayoutInflater().inflate(R.layout.activity_login, null, false);
        // missingId always holds the id of the view looked up next, so a failed lookup falls
        // through to the final exception naming that view.
        int missingId = R.id.appbar;
        if((AppBarLayout) CommonHelpers.findViewDescendant(root, R.id.appbar) != null) {
            missingId = R.id.auth_links;
            if((LinearLayout) CommonHelpers.findViewDescendant(root, R.id.auth_links) != null) {
                missingId = R.id.email;
                EditText email = (EditText) CommonHelpers.findViewDescendant(root, R.id.email);
                if(email != null) {
                    missingId = R.id.legal_links;
                    if((LinearLayout) CommonHelpers.findViewDescendant(root, R.id.legal_links) != null) {
                        missingId = R.id.link_forgot_password;
                        TextView linkForgotPassword = (TextView) CommonHelpers.findViewDescendant(root, R.id.link_forgot_password);
                        if(linkForgotPassword != null) {
                            missingId = R.id.link_privacy_policy;
                            TextView linkPrivacyPolicy = (TextView) CommonHelpers.findViewDescendant(root, R.id.link_privacy_policy);
                            if(linkPrivacyPolicy != null) {
                                missingId = R.id.link_register;
                                TextView linkRegister = (TextView) CommonHelpers.findViewDescendant(root, R.id.link_register);
                                if(linkRegister != null) {
                                    missingId = R.id.link_user_agreement;
                                    TextView linkUserAgreement = (TextView) CommonHelpers.findViewDescendant(root, R.id.link_user_agreement);
                                    if(linkUserAgreement != null) {
                                        missingId = R.id.loading;
                                        ProgressBar loading = (ProgressBar) CommonHelpers.findViewDescendant(root, R.id.loading);
                                        if(loading != null) {
                                            missingId = R.id.login;
                                            Button login = (Button) CommonHelpers.findViewDescendant(root, R.id.login);
                                            if(login != null) {
                                                missingId = R.id.password;
                                                EditText password = (EditText) CommonHelpers.findViewDescendant(root, R.id.password);
                                                if(password != null) {
                                                    missingId = R.id.toolbar_include;
                                                    View toolbarView = CommonHelpers.findViewDescendant(root, R.id.toolbar_include);
                                                    if(toolbarView != null) {
                                                        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                                        missingId = R.id.update_banner_layout;
                                                        View updateBannerView = CommonHelpers.findViewDescendant(root, R.id.update_banner_layout);
                                                        if(updateBannerView != null) {
                                                            // The banner include is bound with bindUpdateBanner
                                                            // rather than bind, and is kept in the binding
                                                            // alongside the toolbar.
                                                            ToolbarBinding updateBannerBinding = ToolbarBinding.bindUpdateBanner(updateBannerView);
                                                            ConstraintLayout layout = (ConstraintLayout) root;
                                                            this.binding = new ActivityLoginBinding(layout, email,
                                                                    linkForgotPassword, linkPrivacyPolicy, linkRegister, linkUserAgreement,
                                                                    loading, login, password, toolbarBinding, updateBannerBinding);
                                                            this.setContentView(layout);
                                                            this.setSupportActionBar(this.binding.toolbarInclude.toolbar);
                                                            ActionBar actionBar = this.getSupportActionBar();
                                                            if(actionBar != null) {
                                                                actionBar.setDisplayShowTitleEnabled(false);
                                                            }
                                                            this.binding.toolbarInclude.title.setText(this.getString(R.string.app_name));
                                                            // Registering with this activity as owner ties the
                                                            // callback to its lifecycle, so the callback is
                                                            // removed when the activity is destroyed. It starts
                                                            // enabled.
                                                            this.getOnBackPressedDispatcher().addCallback(this, new BackPressCallback((byte) 1, true));
                                                            // With no saved email, getString returns null, and
                                                            // setText(null) leaves the field empty.
                                                            this.binding.email.setText(((PreferencesHolder) this.prefsLazy$delegate.getValue()).preferences.getString("last_email", null));
                                                            this.binding.password.setOnEditorActionListener(new EditorActionListener(this));
                                                            this.binding.login.setOnClickListener(new LoginClickListener(this, (byte) 0));
                                                            this.binding.linkForgotPassword.setOnClickListener(new LoginClickListener(this, (byte) 1));
                                                            this.binding.linkUserAgreement.setOnClickListener(new LoginClickListener(this, (byte) 2));
                                                            this.binding.linkRegister.setOnClickListener(new LoginClickListener(this, (byte) 3));
                                                            this.binding.linkPrivacyPolicy.setOnClickListener(new LoginClickListener(this, (byte) 4));
                                                            // The lifecycle scope cancels this coroutine when
                                                            // the activity is destroyed.
                                                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoginCoroutine(this, null, (byte) 1));
                                                            FileSearchViewModel viewModel = (FileSearchViewModel) this.viewModelLazy$delegate.getValue();
                                                            // viewModelScope survives configuration changes and
                                                            // is cancelled only when the view model is cleared.
                                                            // The task runs on the view model's own dispatcher.
                                                            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new VersionCheckTask(viewModel, null, (byte) 1));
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
                    }
                }
            }
        }

        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    public final void attemptLogin() {
        String email = this.binding.email.getText().toString();
        String password = this.binding.password.getText().toString();
        // If either field is empty, nothing happens: no coroutine starts and the progress bar
        // stays as it was.
        if(email.length() > 0 && (password.length() > 0)) {
            // The bar is shown before the launch, and nothing in this method hides it again.
            this.binding.loading.setVisibility(View.VISIBLE);
            // Running in the lifecycle scope means the login request is cancelled if the activity
            // is destroyed first.
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SuspendTask(this, email, password, null, (byte) 3));
        }
    }
}
