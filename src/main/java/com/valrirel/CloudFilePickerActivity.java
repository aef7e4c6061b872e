package com.valrirel;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.valrirel.api.FileType;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.CloudFilePickerBinding;
import unnamed.CloudFilePickerCoroutine;
import unnamed.CoroutineLauncher;
import unnamed.CommonHelpers;
import unnamed.CollectionsKt;
import unnamed.DependencyFactory;
import unnamed.DocumentResolver;
import unnamed.DownloadRequest;
import unnamed.EmptyList;
import unnamed.Failure2;
import unnamed.FileAdapter;
import unnamed.FileIcons;
import unnamed.FileItem;
import unnamed.FileSource;
import unnamed.Intrinsics;
import unnamed.LazyMode;
import unnamed.ProviderFlags;
import unnamed.SourceFilter;
import unnamed.TabListener;
import unnamed.ToolbarBinding;
import unnamed.ViewModelLazyInit;
import unnamed.DiffCallback;
import unnamed.Lazy;
import unnamed.Debug;
import unnamed.Preconditions;

/**
 * Screen for choosing one cloud file, filtered by the selected tab. The views and the adapter are
 * set up in onCreate, and updateFileList depends on both.
 */
public final class CloudFilePickerActivity extends BaseActivity {

    public static final int DEFAULT_MODE = 0;public CloudFilePickerBinding binding;
    public FileAdapter adapter;
    public final Lazy viewModel = Debug.lazy(LazyMode.SYNCHRONIZED, new ViewModelLazyInit(this, (byte) 0));
    /**
     * Starts empty, so calling updateFileList before any load gives an empty list and shows the
     * empty-state text.
     */
    public List<DownloadRequest> cloudFiles = EmptyList.INSTANCE;
    /**
     * updateFileList keeps only files whose parsed type equals this filter's fileType.
     */
    public SourceFilter sourceFilter = SourceFilter.PROFILES;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_cloud_file_picker, null, false);

        // viewId always holds the ID currently being looked up, so the failure at the end names
        // the first missing view.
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
                                // The layout's root must be a RelativeLayout, or this cast throws.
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
                                // The binding was assigned just above, so this branch never runs
                                // here. The throw only ends the branch for the compiler.
                                if (binding == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                setSupportActionBar((MaterialToolbar) ((ToolbarBinding) binding.toolbar).toolbar);
                                var actionBar = getSupportActionBar();
                                if (actionBar != null) actionBar.reset();

                                CloudFilePickerBinding binding2 = this.binding;
                                if (binding2 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                ((TextView) ((ToolbarBinding) binding2.toolbar).title).setText(getString(R.string.upload_link_choose_file_title));

                                // Must be created before it is set on the list below and before
                                // any call to updateFileList.
                                this.adapter = new FileAdapter(new DependencyFactory((byte) 21), new DiffCallback(), true, new ProviderFlags(this, (byte) 1));
                                CloudFilePickerBinding binding3 = this.binding;
                                if (binding3 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                ((RecyclerView) binding3.fileList).setLayoutManager(new LinearLayoutManager());
                                
                                CloudFilePickerBinding binding4 = this.binding;
                                if (binding4 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                RecyclerView recyclerView2 = (RecyclerView) binding4.fileList;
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
                                TabLayout tabLayout2 = (TabLayout) binding5.tabLayout;
                                TabListener tabListener = new TabListener(this, (byte) 0);
                                // Register the tab listener only once
                                if (!tabLayout2.selectedListeners.contains(tabListener)) {
                                    tabLayout2.selectedListeners.add(tabListener);
                                }

                                CloudFilePickerBinding binding6 = this.binding;
                                if (binding6 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                ((ProgressBar) binding6.loadingSpinner).setVisibility(0);
                                
                                CloudFilePickerBinding binding7 = this.binding;
                                if (binding7 == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("binding");
                                    throw null;
                                }
                                ((TextView) binding7.emptyState).setVisibility(8);

                                // Launched last, so the binding and adapter already exist for
                                // anything it touches. Because it runs in the activity's lifecycle
                                // scope, it is cancelled when the activity is destroyed.
                                CoroutineLauncher.launch(DocumentResolver.lifecycleScope(this), null, new CloudFilePickerCoroutine(this, null, (byte) 0), 3);
                                return;
                            }
                        }
                    }
                }
            }
        }
        
        // Reached only when a lookup returned null. viewId names that view.
        Preconditions.fail("Missing required view with ID: " + root.getResources().getResourceName(viewId));
    }

    /**
     * Rebuilds the adapter's list from cloudFiles for the current sourceFilter. Call it only after
     * onCreate has set the binding and adapter.
     */
    public final void updateFileList() {
        List<DownloadRequest> items = new ArrayList<DownloadRequest>();
        for (DownloadRequest remoteFile : this.cloudFiles) {
            Object fileType;
            try {
                // valueOf throws for an unknown name and for a null typeName. Both cases are
                // caught, so such files match only a filter whose fileType is null.
                fileType = FileType.valueOf(remoteFile.typeName);
            } catch (Throwable error) {
                fileType = new Failure2(error);
            }
            // Unknown type names count as no type
            if (fileType instanceof Failure2) {
                fileType = null;
            }

            // Keep only the files whose type matches the selected tab
            if (fileType == this.sourceFilter.fileType) {
                items.add(remoteFile);
            }
        }

        // Presizes the output to the number of kept files.
        int capacity = CollectionsKt.collectionSizeOrDefault(items);


        List<FileItem> list = new ArrayList<FileItem>(capacity);
        
        for (var remoteFileUrl : items) {
            var fileType = remoteFileUrl.typeName;
            Object parsedType;
            try {
                // The type is parsed again for each kept file by the same rule: a failed parse
                // gives a null type.
                parsedType = FileType.valueOf(fileType);
            } catch (Throwable error) {
                parsedType = new Failure2(error);
            }
            
            FileType itemType = (FileType) ((parsedType instanceof Failure2) ? null : parsedType);
            

            String path = remoteFileUrl.name;
            long contentLength = remoteFileUrl.size;
            String downloadUrl = remoteFileUrl.path;
            
            // Every row is marked IN_SYNC. The icon comes from the type, which may be null, and
            // the file extension.
            list.add(new FileItem(path, null, FileSource.IN_SYNC, contentLength, downloadUrl, itemType, remoteFileUrl.modifiedTime, false, remoteFileUrl.isDirectory, FileIcons.iconFor(itemType, remoteFileUrl.extension), 1024));

        }
               FileAdapter fileAdapter = this.adapter;
        if (fileAdapter == null) {
            Intrinsics.throwUninitializedPropertyAccessException("adapter");
            throw null;
        }
        // Replaces the whole shown list, including with an empty one.
        fileAdapter.submitList(list);
        
        CloudFilePickerBinding binding2 = this.binding;
        if (binding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((TextView) binding2.emptyState).setText(getString(R.string.upload_link_cloud_empty));
        CloudFilePickerBinding binding3 = this.binding;
        if (binding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        ((TextView) binding3.emptyState).setVisibility(list.isEmpty() ^ true ? 8 : 0);
    }
}
