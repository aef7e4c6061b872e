/*
 * Runs the settings screen: onCreate inflates the layout, looks up every required view in a fixed
 * order and throws if any is missing, then wraps the found views in a SettingsBinding that all
 * later methods read through the binding field. After binding, it fills the labels and switches
 * from the "prefs" SharedPreferences file and from the lazily built PreferencesHolder. It then
 * attaches SettingsClickListener instances whose byte tag selects the action, and launches
 * coroutines in the lifecycle scope on create and on each resume. The destinationFolder field is
 * shared: onCreate loads it, updateFolderLabel renders it, and onPrepareOptionsMenu uses it to
 * show or hide the close item. Four collaborators are built on first use through Lazy delegates,
 * so constructing the activity does no work beyond registering the folder-picker launcher.
 */
package com.valrirel;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.OneShotPreDrawListener;
import androidx.core.widget.NestedScrollView;
import androidx.lifecycle.LifecycleOwnerKt;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import retrofit2.Response;

import com.valrirel.api.AuthMeResponse;

import unnamed.SettingsFolderResultCallback;
import unnamed.BackgroundJobCoroutine;
import unnamed.CommonHelpers;
import unnamed.ConsentChangeListener;
import unnamed.Dialogs;
import unnamed.OptionAction;
import unnamed.OptionItem;
import unnamed.PreferencesHolder;
import unnamed.RemoteApiClient;
import unnamed.SettingsBinding;
import unnamed.SettingsCacheCoroutine;
import unnamed.SettingsClickListener;
import unnamed.SettingsLazyInitializer;
import unnamed.SyncStatusTracker;
import unnamed.TaskFileRepository;
import unnamed.IconSizeUpdater;
import unnamed.ThemeMode;
import unnamed.ToolbarBinding;

/**
 * Android settings activity; every field except STABILITY is per instance, and binding stays null
 * until onCreate has found all required views.
 */
public final class SettingsActivity extends AppCompatActivity {
    public static final int STABILITY;
    /**
     * Holds the PreferencesHolder built by SettingsLazyInitializer tag 0. SYNCHRONIZED mode runs
     * the initializer at most once even if two threads reach getPrefs together, and every later
     * call returns that same instance.
     */
    public final Lazy prefs$delegate;
    /**
     * Holds the TaskFileRepository built by SettingsLazyInitializer tag 1, created only when
     * getFileRepository is first called.
     */
    public final Lazy fileRepository$delegate;
    /**
     * Holds the RemoteApiClient built by SettingsLazyInitializer tag 2; within this class it is
     * read only by requestAuthMe.
     */
    public final Lazy apiClient$delegate;
    /**
     * Parsed from the "destination_folder" preference in onCreate; null means no folder has been
     * chosen. A null value makes updateFolderLabel show the not-selected text in red and hides the
     * close menu item.
     */
    public Uri destinationFolder;
    /**
     * Assigned once in onCreate, after every lookup has succeeded. updateFolderLabel,
     * updateVersionLabel and the click handlers dereference it, so none of them may run before
     * onCreate reaches that assignment.
     */
    public SettingsBinding binding;
    /**
     * Registered in the constructor, because the Activity Result API requires registration before
     * the activity is started; moving the call into a click handler would make registration fail
     * at runtime.
     */
    public final ActivityResultLauncher folderPickerLauncher;
    /**
     * Holds the SyncStatusTracker built by SettingsLazyInitializer tag 3, created only when
     * getSyncStatusTracker is first called.
     */
    public final Lazy syncStatusTracker$delegate;

    static {
        STABILITY = 0;
    }

    /**
     * Only sets up the four Lazy delegates and the result launcher. No initializer runs here, so
     * the preferences, repository, client and tracker are each built on first access, which may
     * happen after onCreate.
     */
    public SettingsActivity() {
        super();
        // The byte passed to SettingsLazyInitializer selects which object it builds. The four
        // delegates use tags 0 to 3, one tag each, in the order prefs, file repository, API
        // client, sync tracker.
        this.prefs$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SettingsLazyInitializer(this, (byte) 0));
        this.fileRepository$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SettingsLazyInitializer(this, (byte) 1));
        this.apiClient$delegate = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new SettingsLazyInitializer(this, (byte) 2));
        // syncStatusTracker is the only delegate created with LazyThreadSafetyMode.NONE rather than SYNCHRONIZED.
        this.syncStatusTracker$delegate = LazyKt.lazy(LazyThreadSafetyMode.NONE, new SettingsLazyInitializer(this, (byte) 3));

        // StartActivityForResult passes the launched activity's result code and data Intent back
        // to the registered callback as one ActivityResult.
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();

        // The callback is a SettingsFolderResultCallback bound to this activity with tag 13. It
        // receives the result each time folderPickerLauncher.launch is called with an Intent.
        this.folderPickerLauncher = this.registerForActivityResult(contract, new SettingsFolderResultCallback(this, (byte) 13));
    }

    /**
     * Casts the delegate's value; the first call runs the tag-0 initializer under the delegate's
     * lock.
     */
    public final PreferencesHolder getPrefs() {
        return (PreferencesHolder) this.prefs$delegate.getValue();
    }

    /** The file repository, whose clearLocalState and cacheSize the cache row uses. */
    public final TaskFileRepository getFileRepository() {
        // SYNCHRONIZED mode means a coroutine and the main thread reaching this getter at the same
        // moment still share one repository.
        return (TaskFileRepository) this.fileRepository$delegate.getValue();
    }

    /** The log of sync jobs; the cache size is read again as it changes. */
    public final SyncStatusTracker getSyncStatusTracker() {
        // NONE mode takes no lock, so the first call must come from a single thread; two threads
        // racing here could each run the tag-3 initializer.
        return (SyncStatusTracker) this.syncStatusTracker$delegate.getValue();
    }

    /** The account's details for the quota and channel; throws when the server cannot be reached. */
    public final Response<AuthMeResponse> requestAuthMe(String token) throws java.io.IOException {
        // execute() sends the request synchronously and blocks the calling thread until the reply
        // arrives. A non-2xx status does not throw: it comes back as a Response whose
        // isSuccessful() is false, so callers must check it before reading the body.
        return ((RemoteApiClient) this.apiClient$delegate.getValue()).api.authMe(token).execute();
    }

    /**
     * Inflates and checks the layout, builds the binding, then populates and wires every control.
     * Each successful lookup opens one nested block, so reaching the return means all required
     * views exist; any missing view ends the method with the exception at the bottom.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        LayoutInflater inflater = this.getLayoutInflater();
        // Inflates with no parent and attachToRoot false, so the returned root is detached until
        // setContentView attaches it. The root must be a RelativeLayout because the binding
        // constructor casts it.
        View rootView = inflater.inflate(R.layout.activity_settings, null, false);

        // Find all views
        int viewId = R.id.account_label;
        // viewId is overwritten before every lookup, so when a lookup returns null it still holds
        // that view's id for the exception message. Views such as this label are checked for
        // presence only and are not passed to the binding, yet a missing one still aborts
        // onCreate.
        TextView accountLabelText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
        
        if (accountLabelText != null) {
            viewId = R.id.account_name;
            TextView accountNameText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
            
            if (accountNameText != null) {
                viewId = R.id.appbar;
                // The app bar, cache title, clear-cache explanation, folder label, the three
                // dividers, the folder-access explanation, the legal-links layout, the quota
                // title, the scroll content and the theme label are all presence checks only, in
                // the same way as the account label.
                AppBarLayout appBar = (AppBarLayout) CommonHelpers.findViewDescendant(rootView, viewId);
                
                if (appBar != null) {
                    viewId = R.id.application_cache_title;
                    TextView cacheTitleText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                    
                    if (cacheTitleText != null) {
                        viewId = R.id.auto_upload_igc_switch;
                        SwitchMaterial autoUploadSwitch = (SwitchMaterial) CommonHelpers.findViewDescendant(rootView, viewId);
                        
                        if (autoUploadSwitch != null) {
                            viewId = R.id.cache_size_text;
                            TextView cacheSizeText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                            
                            if (cacheSizeText != null) {
                                viewId = R.id.clear_cache_action;
                                ImageView clearCacheAction = (ImageView) CommonHelpers.findViewDescendant(rootView, viewId);
                                
                                if (clearCacheAction != null) {
                                    viewId = R.id.clear_cache_explanation;
                                    TextView clearExplanationText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                    
                                    if (clearExplanationText != null) {
                                        viewId = R.id.destination_folder_label;
                                        TextView destFolderLabel = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                        
                                        if (destFolderLabel != null) {
                                            viewId = R.id.destination_folder_path;
                                            TextView destFolderPath = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                            
                                            if (destFolderPath != null) {
                                                viewId = R.id.divider;
                                                View dividerView = CommonHelpers.findViewDescendant(rootView, viewId);
                                                
                                                if (dividerView != null) {
                                                    viewId = R.id.divider_cache;
                                                    View dividerCacheView = CommonHelpers.findViewDescendant(rootView, viewId);
                                                    
                                                    if (dividerCacheView != null) {
                                                        viewId = R.id.divider_storage;
                                                        View dividerStorageView = CommonHelpers.findViewDescendant(rootView, viewId);
                                                        
                                                        if (dividerStorageView != null) {
                                                            viewId = R.id.folder_access_explanation;
                                                            TextView folderAccessExplanation = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                            
                                                            if (folderAccessExplanation != null) {
                                                                viewId = R.id.folder_icon;
                                                                ImageView folderIcon = (ImageView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                
                                                                if (folderIcon != null) {
                                                                    viewId = R.id.ignore_default_tsk_switch;
                                                                    SwitchMaterial ignoreDefaultTskSwitch = (SwitchMaterial) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                    
                                                                    if (ignoreDefaultTskSwitch != null) {
                                                                        viewId = R.id.legal_links;
                                                                        LinearLayout legalLinksLayout = (LinearLayout) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                        
                                                                        if (legalLinksLayout != null) {
                                                                            viewId = R.id.link_feedback;
                                                                            TextView linkFeedback = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                            
                                                                            if (linkFeedback != null) {
                                                                                viewId = R.id.link_privacy_policy;
                                                                                TextView linkPrivacyPolicy = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                
                                                                                if (linkPrivacyPolicy != null) {
                                                                                    viewId = R.id.link_user_agreement;
                                                                                    TextView linkUserAgreement = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                    
                                                                                    if (linkUserAgreement != null) {
                                                                                        viewId = R.id.logout_icon;
                                                                                        ImageView logoutIcon = (ImageView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                        
                                                                                        if (logoutIcon != null) {
                                                                                            viewId = R.id.quota_bytes;
                                                                                            TextView quotaBytes = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                            
                                                                                            if (quotaBytes != null) {
                                                                                                viewId = R.id.quota_files;
                                                                                                TextView quotaFiles = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                
                                                                                                if (quotaFiles != null) {
                                                                                                    viewId = R.id.quota_title;
                                                                                                    TextView quotaTitle = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                    
                                                                                                    if (quotaTitle != null) {
                                                                                                        viewId = R.id.settings_content;
                                                                                                        NestedScrollView settingsContent = (NestedScrollView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                        
                                                                                                        if (settingsContent != null) {
                                                                                                            viewId = R.id.theme_icon;
                                                                                                            ImageView themeIcon = (ImageView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                            
                                                                                                            if (themeIcon != null) {
                                                                                                                viewId = R.id.theme_label;
                                                                                                                TextView themeLabel = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                                
                                                                                                                if (themeLabel != null) {
                                                                                                                    viewId = R.id.theme_value;
                                                                                                                    TextView themeValue = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                                    
                                                                                                                    if (themeValue != null) {
                                                                                                                        viewId = R.id.toolbar_include;
                                                                                                                        View toolbarInclude = CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                                        
                                                                                                                        if (toolbarInclude != null) {
                                                                                                                            // The include is wrapped in its own ToolbarBinding,
                                                                                                                            // whose toolbar and titleView fields are used just
                                                                                                                            // after setContentView.
                                                                                                                            ToolbarBinding toolbarBinding = ToolbarBinding.bindToolbar(toolbarInclude);
                                                                                                                            
                                                                                                                            viewId = R.id.update_banner_layout;
                                                                                                                            View updateBannerLayout = CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                                            
                                                                                                                            if (updateBannerLayout != null) {
                                                                                                                                // The update banner include is wrapped by a
                                                                                                                                // different factory on the same ToolbarBinding type;
                                                                                                                                // it only needs to exist here and is stored in the
                                                                                                                                // binding.
                                                                                                                                ToolbarBinding updateBannerBinding = ToolbarBinding.bindBanner(updateBannerLayout);
                                                                                                                                
                                                                                                                                viewId = R.id.version_text;
                                                                                                                                TextView versionText = (TextView) CommonHelpers.findViewDescendant(rootView, viewId);
                                                                                                                                
                                                                                                                                if (versionText != null) {
                                                                                                                                    // The arguments must follow the SettingsBinding
                                                                                                                                    // constructor's order; swapping two views of the
                                                                                                                                    // same type, such as two TextViews, would compile
                                                                                                                                    // but wire the wrong widget.
                                                                                                                                    this.binding = new SettingsBinding((RelativeLayout) rootView, accountNameText, autoUploadSwitch, cacheSizeText, clearCacheAction, destFolderPath, folderIcon, ignoreDefaultTskSwitch, linkFeedback, linkPrivacyPolicy, linkUserAgreement, logoutIcon, quotaBytes, quotaFiles, themeIcon, themeValue, toolbarBinding, updateBannerBinding, versionText);

                                                                                                                                    // The content view is set before the toolbar is
                                                                                                                                    // installed, since setSupportActionBar needs the
                                                                                                                                    // toolbar to be part of this activity's window
                                                                                                                                    // hierarchy.
                                                                                                                                    setContentView(rootView);
                                                                                                                                    
                                                                                                                                    // Setup toolbar
                                                                                                                                    setSupportActionBar(this.binding.toolbarInclude.toolbar);
                                                                                                                                    // The null check keeps the up-arrow setup from
                                                                                                                                    // throwing if no action bar is available.
                                                                                                                                    ActionBar actionBar = getSupportActionBar();
                                                                                                                                    if (actionBar != null) {
                                                                                                                                        actionBar.setDisplayHomeAsUpEnabled(true);
                                                                                                                                    }
                                                                                                                                    // The custom title view inside the toolbar include
                                                                                                                                    // gets the settings title, instead of the action
                                                                                                                                    // bar's own title.
                                                                                                                                    this.binding.toolbarInclude.titleView.setText(getString(R.string.action_settings));
                                                                                                                                    
                                                                                                                                    // Set destination folder label
                                                                                                                                    String destFolderStr = this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("destination_folder", null);
                                                                                                                                    
                                                                                                                                    // A stored string is turned into a Uri, while a
                                                                                                                                    // missing key leaves the field null, which
                                                                                                                                    // updateFolderLabel renders as not selected.
                                                                                                                                    this.destinationFolder = destFolderStr != null ? Uri.parse(destFolderStr) : null;
                                                                                                                                    
                                                                                                                                    // This must come after the binding assignment,
                                                                                                                                    // because updateFolderLabel writes into
                                                                                                                                    // binding.destinationFolderPath.
                                                                                                                                    this.updateFolderLabel();
                                                                                                                                    
                                                                                                                                    TextView folderPathText = this.binding.destinationFolderPath;
                                                                                                                                    // OneShotPreDrawListener runs IconSizeUpdater once,
                                                                                                                                    // just before the first draw, when the path text has
                                                                                                                                    // been measured. It then removes itself, so later
                                                                                                                                    // text changes do not trigger it again.
                                                                                                                                    OneShotPreDrawListener.add(folderPathText, new IconSizeUpdater(folderPathText, folderPathText, this.binding.folderIcon));
                                                                                                                                    
                                                                                                                                    // The default "system" applies only when the key is
                                                                                                                                    // absent.
                                                                                                                                    String themeMode = this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("theme_mode", "system");
                                                                                                                                    // This guarantees a non-null string for the key
                                                                                                                                    // comparison below.
                                                                                                                                    themeMode = themeMode != null ? themeMode : "system";
                                                                                                                                    
                                                                                                                                    ThemeMode mode = null;
                                                                                                                                    // Linear search of ThemeMode.entries in declaration
                                                                                                                                    // order; the first entry whose key equals the stored
                                                                                                                                    // string wins. For example, a stored "system"
                                                                                                                                    // matches the entry with that key, while an unknown
                                                                                                                                    // string such as "x" matches nothing and leaves mode
                                                                                                                                    // null.
                                                                                                                                    Iterator themeIterator = ThemeMode.entries.iterator();
                                                                                                                                    
                                                                                                                                    while (themeIterator.hasNext()) {
                                                                                                                                        Object entry = themeIterator.next();
                                                                                                                                        if (((ThemeMode) entry).key.equals(themeMode)) {
                                                                                                                                            mode = (ThemeMode) entry;
                                                                                                                                            break;
                                                                                                                                        }
                                                                                                                                    }
                                                                                                                                    
                                                                                                                                    if (mode == null) {
                                                                                                                                        // Any unmatched or unrecognised stored value is
                                                                                                                                        // shown as the SYSTEM mode's label rather than
                                                                                                                                        // failing.
                                                                                                                                        mode = ThemeMode.SYSTEM;
                                                                                                                                    }
                                                                                                                                    
                                                                                                                                    this.binding.themeValue.setText(this.getString(mode.labelRes));
                                                                                                                                    
                                                                                                                                    TextView themeValueText = this.binding.themeValue;
                                                                                                                                    // This is the same one-time pre-draw sizing as for
                                                                                                                                    // the folder path, applied to the theme value text
                                                                                                                                    // and its icon.
                                                                                                                                    OneShotPreDrawListener.add(themeValueText, new IconSizeUpdater(themeValueText, themeValueText, this.binding.themeIcon));
                                                                                                                                    
                                                                                                                                    // Setup click listeners
                                                                                                                                    this.binding.themeValue.setOnClickListener(new SettingsClickListener(this, (byte) 0));
                                                                                                                                    // The byte tag picks the action inside the shared
                                                                                                                                    // SettingsClickListener class. In this method tags 0
                                                                                                                                    // to 10 are each used exactly once, so adding a new
                                                                                                                                    // clickable view needs a tag that the listener class
                                                                                                                                    // handles.
                                                                                                                                    this.binding.themeIcon.setOnClickListener(new SettingsClickListener(this, (byte) 6));
                                                                                                                                    
                                                                                                                                    // The email comes from the PreferencesHolder's own
                                                                                                                                    // preferences field, not from the "prefs" file that
                                                                                                                                    // this method opens directly for the folder, theme
                                                                                                                                    // and switch values.
                                                                                                                                    String lastEmail = this.getPrefs().preferences.getString("last_email", null);
                                                                                                                                    
                                                                                                                                    // With no stored email, the literal "Not logged in"
                                                                                                                                    // is shown; it is not a string resource.
                                                                                                                                    this.binding.accountName.setText(lastEmail != null ? lastEmail : "Not logged in");
                                                                                                                                    
                                                                                                                                    this.binding.accountName.setOnClickListener(new SettingsClickListener(this, (byte) 7));
                                                                                                                                    this.binding.logoutIcon.setOnClickListener(new SettingsClickListener(this, (byte) 8));
                                                                                                                                    // The folder path text (tag 9) and the folder icon
                                                                                                                                    // (tag 10) get separate tags, like the theme value
                                                                                                                                    // and theme icon.
                                                                                                                                    this.binding.destinationFolderPath.setOnClickListener(new SettingsClickListener(this, (byte) 9));
                                                                                                                                    this.binding.folderIcon.setOnClickListener(new SettingsClickListener(this, (byte) 10));
                                                                                                                                    
                                                                                                                                    // Settings switches
                                                                                                                                    SharedPreferences prefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                                                                                                                                    // Defaults to off when the key is absent. The switch
                                                                                                                                    // is set before its listener is attached, because
                                                                                                                                    // setChecked fires any listener already in place and
                                                                                                                                    // would write the initial value straight back.
                                                                                                                                    this.binding.autoUploadSwitch.setChecked(prefs.getBoolean("auto_upload_igc", false));
                                                                                                                                    
                                                                                                                                    // ConsentChangeListener is given the
                                                                                                                                    // SharedPreferences itself, so the switch handlers
                                                                                                                                    // work on the "prefs" file directly; tag 1 is for
                                                                                                                                    // auto-upload and tag 0 for the ignore-default
                                                                                                                                    // switch.
                                                                                                                                    this.binding.autoUploadSwitch.setOnCheckedChangeListener(new ConsentChangeListener(prefs, (byte) 1));
                                                                                                                                    // Unlike auto-upload, this switch defaults to on
                                                                                                                                    // when the key is absent.
                                                                                                                                    this.binding.ignoreDefaultTskSwitch.setChecked(prefs.getBoolean("ignore_default_tsk", true));
                                                                                                                                    this.binding.ignoreDefaultTskSwitch.setOnCheckedChangeListener(new ConsentChangeListener(prefs, (byte) 0));
                                                                                                                                    // Both the cache size text (tag 1) and the
                                                                                                                                    // clear-cache icon (tag 2) get listeners; the size
                                                                                                                                    // text is later filled in by coroutines rather than
                                                                                                                                    // here.
                                                                                                                                    this.binding.cacheSizeText.setOnClickListener(new SettingsClickListener(this, (byte) 1));
                                                                                                                                    this.binding.clearCacheAction.setOnClickListener(new SettingsClickListener(this, (byte) 2));
                                                                                                                                    
                                                                                                                                    // This reads the "channel" value through getPrefs,
                                                                                                                                    // so this call is the first thing that can make the
                                                                                                                                    // tag-0 initializer run during onCreate.
                                                                                                                                    this.updateVersionLabel();
                                                                                                                                    
                                                                                                                                    this.binding.linkUserAgreement.setOnClickListener(new SettingsClickListener(this, (byte) 3));
                                                                                                                                    this.binding.linkPrivacyPolicy.setOnClickListener(new SettingsClickListener(this, (byte) 4));
                                                                                                                                    this.binding.linkFeedback.setOnClickListener(new SettingsClickListener(this, (byte) 5));
                                                                                                                                    
                                                                                                                                    // The job runs in the activity's lifecycle scope, so
                                                                                                                                    // it is cancelled when the activity is destroyed;
                                                                                                                                    // SettingsCacheCoroutine with tag 2 is started only
                                                                                                                                    // here, once per creation.
                                                                                                                                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsCacheCoroutine(this, (byte) 2));
                                                                                                                                    
                                                                                                                                    // This is the only normal exit from onCreate; every
                                                                                                                                    // missing-view branch falls through to the throw
                                                                                                                                    // below.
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
                        }
                    }
                }
            }
        }

        // getResourceName gives the full "package:id/name" form of the last id tried. For example,
        // if quota_files is absent, viewId still holds R.id.quota_files and the message names that
        // entry.
        throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(viewId)));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Inflates settings_menu, which must contain an action_close item because
        // onPrepareOptionsMenu looks it up and calls setVisible on the result without a null
        // check.
        this.getMenuInflater().inflate(R.menu.settings_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Only action_close is handled here, by closing the screen. Every other id, including the
        // up arrow enabled in onCreate, is passed to the superclass.
        if (item.getItemId() == R.id.action_close) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public final boolean onPrepareOptionsMenu(Menu menu) {
        // The close item is shown only once a destination folder is known. The menu is prepared
        // when it is created or invalidated, so a later change to destinationFolder shows up only
        // after invalidateOptionsMenu is called.
        menu.findItem(R.id.action_close).setVisible(destinationFolder != null);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Both coroutines are launched again on every resume, so returning to this screen restarts
        // them; on the first start they run alongside the tag-2 job from onCreate.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new BackgroundJobCoroutine(this, null, (byte) 7));
        // SettingsCacheCoroutine tag 3 is the per-resume counterpart of the tag-2 job launched
        // once in onCreate.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new SettingsCacheCoroutine(this, (byte) 3));
    }

    /**
     * This builds one option per ThemeMode, in entries order, with the currently stored mode
     * marked. It then shows them in an options dialog titled with title_choose_theme. Each option
     * carries its own ThemeMode in the OptionAction it is given.
     */
    public final void showThemePicker() {
        // This reads the same "prefs" file and key as onCreate, so the option marked here matches
        // the label shown in theme_value.
        SharedPreferences sharedPrefs = this.getSharedPreferences("prefs", Context.MODE_PRIVATE);

        String themeMode = sharedPrefs.getString("theme_mode", "system");

        // As in onCreate, a non-null key is ensured before matching against the entries.
        themeMode = themeMode != null ? themeMode : "system";

        List enumEntries = ThemeMode.entries;

        Iterator iterator = enumEntries.iterator();

        ThemeMode selected = null;

        while (iterator.hasNext()) {

            Object enumEntry = iterator.next();

            // This is the same first-match search as in onCreate: an unknown stored key leaves
            // selected null until the fallback below.
            if (((ThemeMode) enumEntry).key.equals(themeMode)) {

                selected = (ThemeMode) enumEntry;
                break;

            }

        }


        if (selected == null) {

            // With the SYSTEM fallback, exactly one option is marked selected even when the stored
            // key is unknown.
            selected = ThemeMode.SYSTEM;
        }
        // collectionSizeOrDefault returns the list's size for a Collection such as entries, and 10
        // otherwise, so the list is sized for one option per mode.
        ArrayList themeOptions = new ArrayList(CollectionsKt.collectionSizeOrDefault(enumEntries, 10));
        Iterator iter = enumEntries.iterator();

        while (iter.hasNext()) {

            ThemeMode enumEntry = (ThemeMode) iter.next();

            String displayName = getString(enumEntry.labelRes);

            // Identity comparison is exact for enum constants, since each ThemeMode value is a
            // single instance.
            boolean isSelected = enumEntry == selected;

            // The OptionItem gets the localized label, a null second argument, the action bound to
            // this activity and entry with tag 3, and the selected flag.
            OptionItem dialogItem = new OptionItem(displayName, null, new OptionAction(this, enumEntry, (byte) 3), isSelected);

            themeOptions.add(dialogItem);

        }

        String pickerTitle = getString(R.string.title_choose_theme);

        // The dialog gets the options in entries order with a null final argument; choosing an
        // option runs that option's OptionAction, not code in this method.
        Dialogs.showOptions(this, pickerTitle, themeOptions, null);

    }

    /**
     * Renders destinationFolder as a short path. The text after "/tree/primary:" is kept when that
     * marker is present; otherwise the text from the last "Android/media/" onward is kept;
     * otherwise the whole decoded path is shown. A chosen folder is shown in the primary text
     * colour, and no folder is shown in red with the not-selected label.
     */
    public final void updateFolderLabel() {
        if (this.destinationFolder != null) {

            String pathStr = destinationFolder.getPath();

            // A Uri with no path gives an empty string, which matches neither marker, so the label
            // becomes empty but keeps the primary colour.
            pathStr = pathStr != null ? pathStr : "";


            String folderLabel = Uri.decode(pathStr);


            // The marker is searched from the start, so the first occurrence wins.
            int index = folderLabel.indexOf("/tree/primary:", 0);

            if (index != -1) {

                // The offset 14 is the length of "/tree/primary:". For example,
                // "/tree/primary:Documents/Tasks" gives index 0, and substring(14) yields
                // "Documents/Tasks".
                folderLabel = folderLabel.substring(index + 14);

            } else {

                // lastIndexOf keeps the final occurrence, and the marker itself is kept in the
                // label. For example, "/tree/X:Android/media/app/files" becomes
                // "Android/media/app/files".
                int indexMedia = folderLabel.lastIndexOf("Android/media/");

                if (indexMedia != -1) {

                    folderLabel = folderLabel.substring(indexMedia);

                }

            }

            this.binding.destinationFolderPath.setText(folderLabel);

            this.binding.destinationFolderPath.setTextColor(this.getColor(R.color.text_primary));

        } else {

            this.binding.destinationFolderPath.setText(this.getString(R.string.label_folder_not_selected));
            // The red colour together with the not-selected text marks the missing folder;
            // onPrepareOptionsMenu also hides the close item in this state.
            this.binding.destinationFolderPath.setTextColor(this.getColor(R.color.red));
        }
    }

    /**
     * Fills the version label from two values: the installed package's versionName and a suffix
     * taken from the "channel" preference. The package lookup can throw NameNotFoundException, and
     * in that case the label is cleared instead.
     */
    public final void updateVersionLabel() {
        try {
            PackageManager pm = getPackageManager();
            android.content.pm.PackageInfo 
                packageInfo = pm.getPackageInfo(getPackageName(), 0);
            // versionName comes straight from PackageInfo and is passed into the format without a
            // null check.
            String versionName = packageInfo.versionName;
            
            String channel = getPrefs().preferences.getString("channel", null);
            
            // Only an exact, case-sensitive "beta" adds the suffix. For example, channel "beta"
            // with version "2.1" passes ("2.1", "@beta"), while "Beta", any other value or a
            // missing key passes ("2.1", "").
            String suffix = channel != null && channel.equals("beta") ? "@beta" : "";

            String[] versionArgs = new String[]{versionName, suffix};
            // The cast to Object[] makes the array itself the varargs list, so versionName and
            // suffix fill the format's first and second placeholders.
            String formattedVersion = getString(R.string.version_format, (Object[]) versionArgs);

            binding.versionText.setText(formattedVersion);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the label is left blank instead of showing partial
            // version text.
            binding.versionText.setText("");
        }
    }
}
