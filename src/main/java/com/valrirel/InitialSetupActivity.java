/*
 * Runs the first-start folder choice. If a destination folder is already saved in the "prefs"
 * preferences, it forwards straight to MainActivity. Otherwise it inflates the setup layout,
 * checks that every required view is present, and builds suggestedFolders from the storage
 * locations of the apps in Constants.PACKAGE_NAMES that are installed. Each suggestion becomes a
 * radio option, and the first option is checked when none is. The two buttons get
 * FolderButtonClickListener instances bound to this activity. launchFolderPicker opens the system
 * tree picker through folderPickerLauncher, whose result goes to the FolderResultCallback
 * registered in the constructor.
 */
package com.valrirel;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import unnamed.ActivityInitialSetupBinding;
import unnamed.CommonHelpers;
import unnamed.Constants;
import unnamed.FolderButtonClickListener;
import unnamed.FolderEntry;
import unnamed.FolderResultCallback;
import unnamed.StorageLocation;
import unnamed.ToolbarBinding;

public final class InitialSetupActivity extends AppCompatActivity {
    public ActivityInitialSetupBinding binding;
    /**
     * Folders offered as radio options, in display order. It starts as an empty list and is
     * replaced in onCreate. A radio button's Integer tag is its index here, so this list and the
     * RadioGroup children must stay in the same order.
     */
    public List suggestedFolders = CollectionsKt.emptyList();
    public final ActivityResultLauncher folderPickerLauncher;

    public InitialSetupActivity() {
        ActivityResultContracts.StartActivityForResult contract = new ActivityResultContracts.StartActivityForResult();
        // Registering in the constructor, before the activity reaches STARTED, satisfies the
        // Activity Result API rule that launchers are registered early; registering after STARTED
        // throws.
        this.folderPickerLauncher = this.registerForActivityResult(contract, new FolderResultCallback(this, (byte) 5));
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key yields null, which skips the forward and shows the setup screen.
        String destinationFolder = this.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString("destination_folder", null);
        // Uri.parse returns a Uri for any non-null string, so any stored string, whatever its
        // content, sends the user on to MainActivity.
        if((destinationFolder == null ? null : Uri.parse(destinationFolder)) != null) {
            Intent intent = new Intent(this, MainActivity.class);
            // An existing MainActivity in the task is brought forward instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(intent);
            // Finishing removes the setup screen from the back stack, and the return skips all
            // layout work below.
            this.finish();
            return;
        }
        // The view is inflated without a parent; setContentView attaches it only after every
        // required view has been found.
        View root = this.getLayoutInflater().inflate(R.layout.activity_initial_setup, null, false);
        // missingId always holds the id of the view looked up next. When any lookup returns null,
        // control falls through to the exception at the end, which names that view. For example,
        // with no divider in the layout, missingId is initial_folder_divider when the throw runs.
        int missingId = R.id.appbar;
        if((AppBarLayout) CommonHelpers.findViewDescendant(root, R.id.appbar) != null) {
            missingId = R.id.initial_folder_divider;
            View divider = CommonHelpers.findViewDescendant(root, R.id.initial_folder_divider);
            if(divider != null) {
                missingId = R.id.initial_folder_explanation;
                TextView explanation = (TextView) CommonHelpers.findViewDescendant(root, R.id.initial_folder_explanation);
                if(explanation != null) {
                    missingId = R.id.manual_folder_link;
                    TextView manualFolderLink = (TextView) CommonHelpers.findViewDescendant(root, R.id.manual_folder_link);
                    if(manualFolderLink != null) {
                        missingId = R.id.manual_folder_links;
                        if((LinearLayout) CommonHelpers.findViewDescendant(root, R.id.manual_folder_links) != null) {
                            missingId = R.id.manual_folder_or;
                            TextView manualFolderOr = (TextView) CommonHelpers.findViewDescendant(root, R.id.manual_folder_or);
                            if(manualFolderOr != null) {
                                missingId = R.id.no_suggested_folder_message;
                                TextView noSuggestedFolderMessage = (TextView) CommonHelpers.findViewDescendant(root, R.id.no_suggested_folder_message);
                                if(noSuggestedFolderMessage != null) {
                                    missingId = R.id.suggested_folder_options;
                                    RadioGroup suggestedFolderOptions = (RadioGroup) CommonHelpers.findViewDescendant(root, R.id.suggested_folder_options);
                                    if(suggestedFolderOptions != null) {
                                        missingId = R.id.toolbar_include;
                                        View toolbarView = CommonHelpers.findViewDescendant(root, R.id.toolbar_include);
                                        if(toolbarView != null) {
                                            // The included toolbar gets its own ToolbarBinding,
                                            // which is passed into the activity binding as
                                            // toolbarInclude.
                                            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                            missingId = R.id.use_selected_folder_button;
                                            Button useSelectedFolderButton = (Button) CommonHelpers.findViewDescendant(root, R.id.use_selected_folder_button);
                                            if(useSelectedFolderButton != null) {
                                                // The cast assumes the layout root is a
                                                // ConstraintLayout; any other root type throws
                                                // ClassCastException here.
                                                ConstraintLayout layout = (ConstraintLayout) root;
                                                this.binding = new ActivityInitialSetupBinding(layout, divider, explanation, manualFolderLink, manualFolderOr, noSuggestedFolderMessage, suggestedFolderOptions, toolbarBinding, useSelectedFolderButton);
                                                this.setContentView(layout);
                                                this.setSupportActionBar(this.binding.toolbarInclude.toolbar);
                                                ActionBar actionBar = this.getSupportActionBar();
                                                if(actionBar != null) {
                                                    // The built-in title is hidden so that only the
                                                    // toolbar's own title TextView, set on the next
                                                    // line, shows text.
                                                    actionBar.setDisplayShowTitleEnabled(false);
                                                }
                                                this.binding.toolbarInclude.title.setText(this.getString(R.string.title_choose_xcsoar_folder));

                                                // Collect the installed apps together with their version names.
                                                PackageManager packageManager = this.getPackageManager();
                                                ArrayList packageNames = Constants.PACKAGE_NAMES;
                                                ArrayList installedPackages = new ArrayList<>();
                                                for(Object packageItem : packageNames) {
                                                    String packageName = (String) packageItem;
                                                    Object result;
                                                    try {
                                                        // getPackageInfo throws NameNotFoundException for a
                                                        // package that is not installed. The catch turns
                                                        // that into a failure, which becomes null and is
                                                        // skipped. installedPackages therefore holds
                                                        // (packageName, versionName) pairs only for
                                                        // installed apps, and versionName itself may be
                                                        // null.
                                                        String versionName = packageManager.getPackageInfo(packageName, 0).versionName;
                                                        result = new Pair(packageName, versionName);
                                                    } catch (Throwable e) {
                                                        result = ResultKt.createFailure(e);
                                                    }
                                                    if(result instanceof Result.Failure) {
                                                        result = null;
                                                    }
                                                    Pair installedPackage = (Pair) result;
                                                    if(installedPackage != null) {
                                                        installedPackages.add(installedPackage);
                                                    }
                                                }
                                                // If a package name repeats, toMap keeps the last
                                                // pair for it.
                                                Map installedVersions = MapsKt.toMap(installedPackages);
                                                // Read once and reused for every location below.
                                                int sdkInt = Build.VERSION.SDK_INT;
                                                ArrayList installedLocations = new ArrayList<>();
                                                // Keeps the order of Constants.STORAGE_LOCATIONS and
                                                // drops each location whose app is not installed.
                                                for(Object locationItem : Constants.STORAGE_LOCATIONS) {
                                                    StorageLocation location = (StorageLocation) locationItem;
                                                    if(installedVersions.keySet().contains(location.packageName)) {
                                                        installedLocations.add(location);
                                                    }
                                                }
                                                ArrayList candidates = new ArrayList<>();
                                                for(Object locationItem : installedLocations) {
                                                    StorageLocation location = (StorageLocation) locationItem;
                                                    String versionName = (String) installedVersions.get(location.packageName);
                                                    Iterable mediaFolders = location.mediaFolders;
                                                    // Each media folder name m becomes the relative path
                                                    // "Android/media/m". The size hint passes through
                                                    // the collection's size, or 10 for a plain Iterable.
                                                    List folders = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mediaFolders, 10));
                                                    Iterator iterator = mediaFolders.iterator();
                                                    while(iterator.hasNext()) {
                                                        folders.add("Android/media/" + (String) iterator.next());
                                                    }
                                                    if(location.usesXcsoarDataFolder) {
                                                        // Versions before 7.43 are treated as old; an unparsable version stays unknown.
                                                        Boolean isOldVersion;
                                                        if(versionName != null) {
                                                            // A limit of 0 means no limit on splits. Non-numeric
                                                            // parts are then dropped. For example, "7.43-beta"
                                                            // gives [7, 43], so it is not old. "6.8.15" gives
                                                            // major 6, so it is old. "7" has no minor part and
                                                            // counts as 7.0, so it is old. "beta" has no
                                                            // numbers, so major is null and the version stays
                                                            // unknown.
                                                            Iterable versionParts = StringsKt.split(versionName, new char[]{'.', '-', '_'}, false, 0);
                                                            ArrayList versionNumbers = new ArrayList<>();
                                                            for(String versionPart : (Iterable<String>) versionParts) {
                                                                Integer number = StringsKt.toIntOrNull(versionPart);
                                                                if(number != null) {
                                                                    versionNumbers.add(number);
                                                                }
                                                            }
                                                            Integer major = (Integer) CollectionsKt.getOrNull(versionNumbers, 0);
                                                            if(major != null) {
                                                                int majorValue = major;
                                                                Integer minor = (Integer) CollectionsKt.getOrNull(versionNumbers, 1);
                                                                int minorValue = minor != null ? minor.intValue() : 0;
                                                                isOldVersion = majorValue < 7 || majorValue == 7 && minorValue < 43;
                                                            }
                                                            else {
                                                                isOldVersion = null;
                                                            }
                                                        }
                                                        else {
                                                            isOldVersion = null;
                                                        }
                                                        // Below API 30 the XCSoarData folder comes first for old versions and last for unknown ones.
                                                        if(Intrinsics.areEqual(isOldVersion, Boolean.TRUE) && sdkInt < 30) {
                                                            folders = CollectionsKt.plus((java.util.Collection) CollectionsKt.listOf("XCSoarData"), (Iterable) folders);
                                                        }
                                                        else if(!Intrinsics.areEqual(isOldVersion, Boolean.FALSE) && sdkInt < 30) {
                                                            folders = CollectionsKt.plus((java.util.Collection) folders, "XCSoarData");
                                                        }
                                                    }
                                                    ArrayList entries = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(folders, 10));
                                                    for(Object folder : folders) {
                                                        // Each path is tagged with the owning app's package
                                                        // and display name. All of them are appended to
                                                        // candidates in location order.
                                                        entries.add(new FolderEntry(location.packageName, location.appName, (String) folder));
                                                    }
                                                    CollectionsKt.addAll(candidates, entries);
                                                }
                                                // Keep only the first entry for each folder path.
                                                HashSet seenPaths = new HashSet<>();
                                                ArrayList uniqueFolders = new ArrayList<>();
                                                for(Object candidate : candidates) {
                                                    // HashSet.add returns false on a repeat, so when two
                                                    // apps list the same path, the earlier location's
                                                    // entry and app name are the ones shown.
                                                    if(seenPaths.add(((FolderEntry) candidate).folderPath)) {
                                                        uniqueFolders.add(candidate);
                                                    }
                                                }
                                                this.suggestedFolders = uniqueFolders;
                                                // Clears any existing options first, so running this
                                                // again does not duplicate buttons or shift the tag
                                                // indexes.
                                                this.binding.suggestedFolderOptions.removeAllViews();
                                                int index = 0;
                                                for(Object item : this.suggestedFolders) {
                                                    int nextIndex = index + 1;
                                                    // The index can only go negative after Integer
                                                    // overflow, which would need more than
                                                    // Integer.MAX_VALUE folders.
                                                    if(index < 0) {
                                                        CollectionsKt.throwIndexOverflow();
                                                        throw null;
                                                    }
                                                    FolderEntry folder = (FolderEntry) item;
                                                    RadioButton option = new RadioButton(this);
                                                    // A unique generated id lets the RadioGroup track
                                                    // the checked button and lets check() below select
                                                    // it.
                                                    option.setId(View.generateViewId());
                                                    // The tag holds the position in suggestedFolders.
                                                    option.setTag(Integer.valueOf(index));
                                                    // The label reads, for example, "Android/media/m
                                                    // (AppName)".
                                                    option.setText(folder.folderPath + " (" + folder.appName + ")");
                                                    option.setTextSize(15.0F);
                                                    // setPadding takes raw pixels, so this is 8 px above
                                                    // and below, not density-scaled.
                                                    option.setPadding(0, 8, 0, 8);
                                                    // -1 is MATCH_PARENT for the width and -2 is
                                                    // WRAP_CONTENT for the height.
                                                    option.setLayoutParams(new RadioGroup.LayoutParams(-1, -2));
                                                    this.binding.suggestedFolderOptions.addView(option);
                                                    index = nextIndex;
                                                }
                                                // One flag drives both cases. With suggestions, the
                                                // explanation, divider, options, use button and "or"
                                                // text show. With none, only the no-suggestion
                                                // message and the alternate explanation show,
                                                // leaving the manual link as the way forward.
                                                boolean empty = this.suggestedFolders.isEmpty();
                                                this.binding.initialFolderExplanation.setText(this.getString(!empty
                                                        ? R.string.folder_access_explanation
                                                        : R.string.folder_access_explanation_no_suggestions));
                                                this.binding.initialFolderDivider.setVisibility(!empty ? View.VISIBLE : View.GONE);
                                                this.binding.suggestedFolderOptions.setVisibility(!empty ? View.VISIBLE : View.GONE);
                                                this.binding.noSuggestedFolderMessage.setVisibility(!empty ? View.GONE : View.VISIBLE);
                                                this.binding.useSelectedFolderButton.setVisibility(!empty ? View.VISIBLE : View.GONE);
                                                this.binding.manualFolderOr.setVisibility(!empty ? View.VISIBLE : View.GONE);
                                                if(!empty) {
                                                    // -1 means no button is checked. Only then is the
                                                    // first option selected, and since the list is
                                                    // non-empty, getChildAt(0) exists.
                                                    if(this.binding.suggestedFolderOptions.getCheckedRadioButtonId() == -1) {
                                                        RadioGroup options = this.binding.suggestedFolderOptions;
                                                        options.check(options.getChildAt(0).getId());
                                                    }
                                                }
                                                // Both listeners receive this activity; the byte
                                                // selects the behaviour each one applies.
                                                this.binding.useSelectedFolderButton.setOnClickListener(new FolderButtonClickListener(this, (byte) 0));
                                                this.binding.manualFolderLink.setOnClickListener(new FolderButtonClickListener(this, (byte) 1));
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
        // Reached only when a required view lookup returns null. getResourceName turns missingId
        // into its full resource name for the message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(missingId)));
    }

    /**
     * With a folder, the picker starts at that path on primary external storage; with null, the
     * picker uses its default start location. The document id joins "primary:" and the relative
     * path, so "Android/media/m" gives "primary:Android/media/m".
     */
    public final void launchFolderPicker(FolderEntry folder) {
        Uri initialUri;
        if(folder != null) {
            initialUri = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + folder.folderPath);
        }
        else {
            initialUri = null;
        }

        Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
        // The granted tree access can then be kept and covers the folder's children.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        // The INITIAL_URI extra is honoured only from API 26, so older devices open the picker
        // without a start location.
        if(Build.VERSION.SDK_INT >= 26 && (initialUri != null)) {
            intent.putExtra("android.provider.extra.INITIAL_URI", initialUri);
        }

        // The chosen tree, or a cancel, arrives at the callback registered in the constructor.
        this.folderPickerLauncher.launch(intent);
    }
}
