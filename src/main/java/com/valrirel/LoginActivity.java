package com.valrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

import unnamed.ActivityLoginBinding;
import unnamed.BackPressCallback;
import unnamed.EditorActionListener;
import unnamed.FileSearchViewModel;
import unnamed.LazyInitializer;
import unnamed.LoginClickListener;
import unnamed.LoginCoroutine;
import unnamed.PreferencesHolder;
import unnamed.SuspendTask;
import unnamed.ToolbarBinding;
import unnamed.ViewModelTask;
import unnamed.af0;
import unnamed.dp0;
import unnamed.eb;
import unnamed.g8;
import unnamed.ke1;
import unnamed.lj0;
import unnamed.p4;
import unnamed.vs0;
import unnamed.xb;
import unnamed.ye0;

/**
 * Sign-in screen with email and password fields, account and legal links, and a spinner shown
 * while a login runs.
 */
public final class LoginActivity extends p4 {
    public ActivityLoginBinding binding;
    public final ye0 prefsLazy$delegate;
    public final ye0 unusedLazy$delegate;
    public final ye0 viewModelLazy$delegate;

    /**
     * The preference and view model delegates are read through getValue in onCreate. The view
     * model delegate is created with a different mode from the other two.
     */
    public LoginActivity() {
        LazyInitializer prefsInitializer = new LazyInitializer(this, (byte) 0);
        af0 mode = af0.SYNCHRONIZED;
        this.prefsLazy$delegate = ke1.v(mode, prefsInitializer);
        this.unusedLazy$delegate = ke1.v(mode, new LazyInitializer(this, (byte) 1));
        LazyInitializer viewModelInitializer = new LazyInitializer(this, (byte) 2);
        this.viewModelLazy$delegate = ke1.v(af0.NONE, viewModelInitializer);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = this.getLayoutInflater().inflate(R.layout.activity_login, null, false);
        // missingId is advanced before each lookup, so if a view is absent it names that view in
        // the message at the end.
        int missingId = R.id.appbar;
        if((AppBarLayout) eb.l(root, R.id.appbar) != null) {
            missingId = R.id.auth_links;
            if((LinearLayout) eb.l(root, R.id.auth_links) != null) {
                missingId = R.id.email;
                EditText email = (EditText) eb.l(root, R.id.email);
                if(email != null) {
                    missingId = R.id.legal_links;
                    if((LinearLayout) eb.l(root, R.id.legal_links) != null) {
                        missingId = R.id.link_forgot_password;
                        TextView linkForgotPassword = (TextView) eb.l(root, R.id.link_forgot_password);
                        if(linkForgotPassword != null) {
                            missingId = R.id.link_privacy_policy;
                            TextView linkPrivacyPolicy = (TextView) eb.l(root, R.id.link_privacy_policy);
                            if(linkPrivacyPolicy != null) {
                                missingId = R.id.link_register;
                                TextView linkRegister = (TextView) eb.l(root, R.id.link_register);
                                if(linkRegister != null) {
                                    missingId = R.id.link_user_agreement;
                                    TextView linkUserAgreement = (TextView) eb.l(root, R.id.link_user_agreement);
                                    if(linkUserAgreement != null) {
                                        missingId = R.id.loading;
                                        ProgressBar loading = (ProgressBar) eb.l(root, R.id.loading);
                                        if(loading != null) {
                                            missingId = R.id.login;
                                            Button login = (Button) eb.l(root, R.id.login);
                                            if(login != null) {
                                                missingId = R.id.password;
                                                EditText password = (EditText) eb.l(root, R.id.password);
                                                if(password != null) {
                                                    missingId = R.id.toolbar_include;
                                                    View toolbarView = eb.l(root, R.id.toolbar_include);
                                                    if(toolbarView != null) {
                                                        ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                                        missingId = R.id.update_banner_layout;
                                                        View updateBannerView = eb.l(root, R.id.update_banner_layout);
                                                        if(updateBannerView != null) {
                                                            ToolbarBinding updateBannerBinding = ToolbarBinding.bindUpdateBanner(updateBannerView);
                                                            ConstraintLayout layout = (ConstraintLayout) root;
                                                            // Built only after every required view was found.
                                                            // attemptLogin reads its fields, so it relies on
                                                            // onCreate having got this far.
                                                            this.binding = new ActivityLoginBinding(layout, email,
                                                                    linkForgotPassword, linkPrivacyPolicy, linkRegister, linkUserAgreement,
                                                                    loading, login, password, toolbarBinding, updateBannerBinding);
                                                            this.setContentView(layout);
                                                            this.q((MaterialToolbar) this.binding.toolbarInclude.toolbar);
                                                            eb actionBar = this.k();
                                                            if(actionBar != null) {
                                                                actionBar.G();
                                                            }
                                                            ((TextView) this.binding.toolbarInclude.title).setText(this.getString(R.string.app_name));
                                                            ((dp0) this.Z.getValue()).a(new BackPressCallback((byte) 1, true), this);
                                                            ((EditText) this.binding.email).setText(((PreferencesHolder) this.prefsLazy$delegate.getValue()).preferences.getString("last_email", null));
                                                            ((EditText) this.binding.password).setOnEditorActionListener(new EditorActionListener(this));
                                                            ((Button) this.binding.login).setOnClickListener(new LoginClickListener(this, (byte) 0));
                                                            ((TextView) this.binding.linkForgotPassword).setOnClickListener(new LoginClickListener(this, (byte) 1));
                                                            ((TextView) this.binding.linkUserAgreement).setOnClickListener(new LoginClickListener(this, (byte) 2));
                                                            ((TextView) this.binding.linkRegister).setOnClickListener(new LoginClickListener(this, (byte) 3));
                                                            ((TextView) this.binding.linkPrivacyPolicy).setOnClickListener(new LoginClickListener(this, (byte) 4));
                                                            // Started only after the binding and all listeners
                                                            // are in place.
                                                            xb.w(g8.u(this), null, new LoginCoroutine(this, null, (byte) 1), 3);
                                                            FileSearchViewModel viewModel = (FileSearchViewModel) this.viewModelLazy$delegate.getValue();
                                                            // Runs on the view model's own dispatcher rather
                                                            // than the one used for the activity's coroutine
                                                            // above.
                                                            xb.w(lj0.p(viewModel), viewModel.dispatcher, new ViewModelTask(viewModel, null, (byte) 1), 2);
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

        // Reached only when a lookup above returned null. missingId names that view.
        vs0.e("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    /**
     * Does nothing, and shows no message, unless both fields are non-empty. The text is not
     * trimmed, so spaces alone count as input.
     */
    public final void attemptLogin() {
        String email = ((EditText) this.binding.email).getText().toString();
        String password = ((EditText) this.binding.password).getText().toString();
        if(email.length() > 0 && (password.length() > 0)) {
            ((ProgressBar) this.binding.loading).setVisibility(0);
            // The email and password are taken as read now, so later edits do not change this
            // attempt.
            xb.w(g8.u(this), null, new SuspendTask(this, email, password, null, (byte) 3), 3);
        }
    }
}
