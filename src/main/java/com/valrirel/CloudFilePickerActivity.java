/*
 * Builds a file-picking screen by looking up each required view by hand, sets up the toolbar and a
 * vertical RecyclerView backed by a FileAdapter, registers a tab listener, and then starts
 * CloudFilePickerCoroutine on the lifecycle scope with the spinner showing. updateFileList turns
 * the public fields cloudFiles and sourceFilter into adapter rows. It keeps each file whose type
 * string parses to the FileType held by the selected category, then converts the kept files into
 * FileItem rows. updateFileList reads binding and adapter, so it must run only after onCreate has
 * assigned both; otherwise it throws UninitializedPropertyAccessException.
 */
package com.valrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.valrirel.api.FileType;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import unnamed.CloudFilePickerBinding;
import unnamed.CloudFilePickerCoroutine;
import unnamed.CommonHelpers;
import unnamed.DependencyFactory;
import unnamed.RemoteFile;
import unnamed.FileAdapter;
import unnamed.FileItem;
import unnamed.FileSource;
import unnamed.ProviderFlags;
import unnamed.FileCategory;
import unnamed.TabListener;
import unnamed.ToolbarBinding;
import unnamed.ViewModelLazyInit;
import unnamed.DiffCallback;

public final class CloudFilePickerActivity extends AppCompatActivity {

    /**
     * binding is assigned once in onCreate, after every required view has been found; each later
     * read checks for null and throws UninitializedPropertyAccessException if onCreate has not
     * reached that point.
     */
    public static final int DEFAULT_MODE = 0;public CloudFilePickerBinding binding;
    /**
     * Created in onCreate before it is attached to the list; updateFileList hands it the filtered
     * rows.
     */
    public FileAdapter adapter;
    /**
     * SYNCHRONIZED mode runs the initializer at most once, even if the first accesses race on
     * several threads.
     */
    public final Lazy apiClientLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new ViewModelLazyInit(this, (byte) 0));
    /**
     * Starts empty, so a call to updateFileList before any files arrive produces an empty row list
     * and shows the empty-state text.
     */
    public List<RemoteFile> cloudFiles = CollectionsKt.emptyList();
    /**
     * Starts on PROFILES; updateFileList compares its fileType by identity with each parsed file
     * type.
     */
    public FileCategory sourceFilter = FileCategory.PROFILES;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; setContentView later makes this root the window's content.
        View root = getLayoutInflater().inflate(R.layout.activity_cloud_file_picker, null, false);

        // viewId always holds the ID of the lookup in progress, so if any lookup returns null, the
        // exception at the end names that exact view.
        int viewId = R.id.appbar;
        AppBarLayout appBarLayout = (AppBarLayout) CommonHelpers.findViewDescendant(root, R.id.appbar);
        if (appBarLayout != null) {
            viewId = R.id.empty_state;
            TextView textView = (TextView) CommonHelpers.findViewDescendant(root, R.id.empty_state);
            if (textView != null) {
                viewId = R.id.file_list;
                RecyclerView recyclerView = (RecyclerView) CommonHelpers.findViewDescendant(root, R.id.file_list);
                if (recyclerView != null) {
                    viewId = R.id.loading_spinner;
                    ProgressBar progressBar = (ProgressBar) CommonHelpers.findViewDescendant(root, R.id.loading_spinner);
                    if (progressBar != null) {
                        viewId = R.id.tab_layout;
                        TabLayout tabLayout = (TabLayout) CommonHelpers.findViewDescendant(root, R.id.tab_layout);
                        if (tabLayout != null) {
                            viewId = R.id.toolbar_include;
                            View toolbarView = CommonHelpers.findViewDescendant(root, R.id.toolbar_include);
                            if (toolbarView != null) {
                                ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                                // The layout's root must be a RelativeLayout, or this cast throws
                                // ClassCastException.
                                RelativeLayout relativeLayout = (RelativeLayout) root;
                                CloudFilePickerBinding cloudFilePickerBinding = new CloudFilePickerBinding();
                                cloudFilePickerBinding.emptyState = textView;
                                cloudFilePickerBinding.fileList = recyclerView;
                                cloudFilePickerBinding.loadingSpinner = progressBar;
                                cloudFilePickerBinding.tabLayout = tabLayout;
                                cloudFilePickerBinding.toolbar = toolbarBinding;
                                this.binding = cloudFilePickerBinding;
                                setContentView(relativeLayout);

                                CloudFilePickerBinding binding = this.binding;
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                // The toolbar becomes the action bar, and its built-in title is
                                // hidden because the title TextView set below carries the text.
                                setSupportActionBar(binding.toolbar.toolbar);
                                var actionBar = getSupportActionBar();
                                if (actionBar != null) actionBar.setDisplayShowTitleEnabled(false);

                                CloudFilePickerBinding binding2 = this.binding;
                                if (binding2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                binding2.toolbar.title.setText(getString(R.string.upload_link_choose_file_title));

                                this.adapter = new FileAdapter(new DependencyFactory((byte) 21), new DiffCallback(), true, new ProviderFlags(this, (byte) 1));
                                CloudFilePickerBinding binding3 = this.binding;
                                if (binding3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                // LinearLayoutManager defaults to vertical orientation, so files
                                // stack in a single column.
                                binding3.fileList.setLayoutManager(new LinearLayoutManager(this));
                                
                                CloudFilePickerBinding binding4 = this.binding;
                                if (binding4 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                RecyclerView recyclerView2 = binding4.fileList;
                                FileAdapter fileAdapter = this.adapter;
                                if (fileAdapter == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("adapter");
                                    throw null;
                                }
                                recyclerView2.setAdapter(fileAdapter);
                                
                                CloudFilePickerBinding binding5 = this.binding;
                                if (binding5 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                TabLayout tabLayout2 = binding5.tabLayout;
                                TabListener tabListener = new TabListener(this, (byte) 0);
                                // Register the tab listener only once
                                tabLayout2.addOnTabSelectedListener(tabListener);

                                CloudFilePickerBinding binding6 = this.binding;
                                if (binding6 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                // The screen opens in a loading state: spinner visible and empty
                                // text hidden, until updateFileList sets the empty text's
                                // visibility.
                                binding6.loadingSpinner.setVisibility(View.VISIBLE);
                                
                                CloudFilePickerBinding binding7 = this.binding;
                                if (binding7 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                binding7.emptyState.setVisibility(View.GONE);

                                // lifecycleScope cancels this coroutine when the activity is
                                // destroyed; DEFAULT start schedules it right away.
                                BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new CloudFilePickerCoroutine(this, null, (byte) 0));
                                // Returning here skips the throw below, which is reached only when
                                // one of the lookups returned null.
                                return;
                            }
                        }
                    }
                }
            }
        }
        
        // getResourceName turns the ID left in viewId into its readable resource name for the
        // message.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(viewId));
    }

    /**
     * Works in two passes: first it filters cloudFiles by type, then it maps each kept file to a
     * FileItem. Both passes parse the type string separately.
     */
    public final void updateFileList() {
        List<RemoteFile> items = new ArrayList<RemoteFile>();
        for (RemoteFile remoteFile : this.cloudFiles) {
            Object fileType;
            // valueOf throws for a name with no matching constant, and also for a null name. The
            // catch wraps either error as a Result failure instead of letting it escape.
            try {
                fileType = FileType.valueOf(remoteFile.fileType);
            } catch (Throwable error) {
                fileType = ResultKt.createFailure(error);
            }
            // Unknown type names count as no type
            if (fileType instanceof Result.Failure) {
                fileType = null;
            }

            // Keep only the files whose type matches the selected tab
            if (fileType == this.sourceFilter.fileType) {
                items.add(remoteFile);
            }
        }

        // items is a Collection, so this returns its size, and 10 is never used. For example, 3
        // kept files give capacity 3.
        int capacity = CollectionsKt.collectionSizeOrDefault(items, 10);


        List<FileItem> list = new ArrayList<FileItem>(capacity);
        
        for (var remoteFile : items) {
            var typeName = remoteFile.fileType;
            Object parsedType;
            try {
                // The type is parsed again because the first pass kept only the raw RemoteFile
                // objects.
                parsedType = FileType.valueOf(typeName);
            } catch (Throwable error) {
                parsedType = ResultKt.createFailure(error);
            }
            
            // A parse failure becomes a null type on the row rather than dropping the file.
            FileType itemType = (FileType) ((parsedType instanceof Result.Failure) ? null : parsedType);
            

            String name = remoteFile.name;
            long size = remoteFile.size;
            String remoteId = remoteFile.id;
            
            // Every row is marked IN_SYNC; the type may be null.
            list.add(new FileItem(name, null, FileSource.IN_SYNC, remoteFile.uploadTimestampMs, remoteId, itemType, size, false, remoteFile.isProtected));

        }
               FileAdapter fileAdapter = this.adapter;
        if (fileAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        fileAdapter.submitList(list);
        
        CloudFilePickerBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The empty text is reset each time, before its visibility is decided from the new list.
        binding2.emptyState.setText(getString(R.string.upload_link_cloud_empty));
        CloudFilePickerBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // isEmpty() ^ true means "not empty". For example, 2 rows give GONE and 0 rows give
        // VISIBLE.
        binding3.emptyState.setVisibility(list.isEmpty() ^ true ? View.GONE : View.VISIBLE);
    }
}
