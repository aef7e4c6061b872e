/*
 * Sets up a list screen titled from the launching intent's file_name extra, with a subtitle
 * showing the transfer direction from is_download. It then starts two coroutines. DiffLoader runs
 * on the activity's lifecycle scope. FetchDiffCoroutine runs on the FileSearchViewModel's scope
 * and receives the parsed source Uri, a FileItem built from the intent extras, and a
 * DiffResultCallback that carries the direction flag. The continue menu item ends the activity
 * with RESULT_OK.
 */
package com.valrirel;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.ViewModelKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import unnamed.CommonHelpers;
import unnamed.DiffBinding;
import unnamed.DiffLoader;
import unnamed.FileSearchViewModel;
import unnamed.FileSource;
import unnamed.FetchDiffCoroutine;
import unnamed.DiffResultCallback;
import unnamed.ToolbarBinding;
import unnamed.ViewModelLazyInit;
import unnamed.FileItem;

public final class DiffActivity extends AppCompatActivity {

    /**
     * Assigned once in onCreate after all views are found; reads made before that throw
     * UninitializedPropertyAccessException.
     */
    public static final int DEFAULT_FLAGS = 0;public DiffBinding binding;
    /**
     * NONE mode skips locking, so first access must come from a single thread; here it is read on
     * the main thread in onCreate.
     */
    public final Lazy viewModelLazy = LazyKt.lazy(LazyThreadSafetyMode.NONE, new ViewModelLazyInit(this, (byte) 1));

    /** What the screen shows: null while both texts are fetched, then the diff lines or the failure. */
    public final MutableStateFlow diffState = StateFlowKt.MutableStateFlow(null);

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_diff, null, false);

        // viewId follows the lookup in progress, so the exception at the end names the first view
        // that is missing.
        int viewId = R.id.appbar;
        AppBarLayout appBarLayout = (AppBarLayout) CommonHelpers.findViewDescendant(root, R.id.appbar);
        if (appBarLayout != null) {
            viewId = R.id.diff_list;
            RecyclerView diffList = (RecyclerView) CommonHelpers.findViewDescendant(root, R.id.diff_list);
            if (diffList != null) {
                viewId = R.id.loading_spinner;
                ProgressBar loadingSpinner = (ProgressBar) CommonHelpers.findViewDescendant(root, R.id.loading_spinner);
                if (loadingSpinner != null) {
                    viewId = R.id.no_diff_message;
                    TextView noDiffMessage = (TextView) CommonHelpers.findViewDescendant(root, R.id.no_diff_message);
                    if (noDiffMessage != null) {
                        viewId = R.id.toolbar_include;
                        View toolbarView = CommonHelpers.findViewDescendant(root, R.id.toolbar_include);
                        if (toolbarView != null) {
                            ToolbarBinding toolbarBinding = ToolbarBinding.bind(toolbarView);
                            // The layout's root must be a ConstraintLayout, or this cast throws
                            // ClassCastException.
                            ConstraintLayout constraintLayout = (ConstraintLayout) root;
                            DiffBinding diffBinding = new DiffBinding();
                            diffBinding.diffList = diffList;
                            diffBinding.loadingSpinner = loadingSpinner;
                            diffBinding.noDiffMessage = noDiffMessage;
                            diffBinding.toolbar = toolbarBinding;
                            this.binding = diffBinding;
                            setContentView(constraintLayout);

                            String fileNameExtra = getIntent().getStringExtra("file_name");
                            // A missing file_name falls back to "Diff", which is then used both as
                            // the title and as the FileItem's name.
                            String fileName = fileNameExtra == null ? "Diff" : fileNameExtra;
                            String relativePath = getIntent().getStringExtra("relative_path");
                            String remoteId = getIntent().getStringExtra("remote_id");
                            // When is_download is absent it defaults to true, so the subtitle
                            // reads "Remote ➔ Local".
                            boolean isDownload = getIntent().getBooleanExtra("is_download", true);
                            String sourceUriExtra = getIntent().getStringExtra("source_uri");
                            // Without a source_uri extra, the fetch coroutine receives a null Uri.
                            Uri sourceUri = sourceUriExtra != null ? Uri.parse(sourceUriExtra) : null;
                            DiffBinding diffBinding2 = this.binding;
                            if (diffBinding2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            setSupportActionBar(diffBinding2.toolbar.toolbar);
                            ActionBar supportActionBar = getSupportActionBar();
                            if (supportActionBar != null) {
                                // The home affordance and built-in title are both hidden; the
                                // title TextView below shows the name instead.
                                supportActionBar.setDisplayShowHomeEnabled(false);
                            }
                            ActionBar supportActionBar2 = getSupportActionBar();
                            if (supportActionBar2 != null) {
                                supportActionBar2.setDisplayShowTitleEnabled(false);
                            }
                            DiffBinding diffBinding3 = this.binding;
                            if (diffBinding3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            diffBinding3.toolbar.title.setText(fileName);

                            DiffBinding diffBinding4 = this.binding;
                            if (diffBinding4 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            TextView subtitleView = diffBinding4.toolbar.subtitle;
                            // isDownload selects the arrow direction. For example, false gives
                            // "Local ➔ Remote".
                            String direction = isDownload ? "Remote ➔ Local" : "Local ➔ Remote";
                            subtitleView.setText(direction);
                            subtitleView.setVisibility(View.VISIBLE);

                            DiffBinding diffBinding5 = this.binding;
                            if (diffBinding5 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("binding");
                                throw null;
                            }
                            diffBinding5.diffList.setLayoutManager(new LinearLayoutManager(this));
                            // This coroutine is cancelled with the activity's lifecycle, while the
                            // fetch below lives in the view model's scope.
                            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new DiffLoader(this, null, (byte) 1));

                            // The row is marked DIVERGED with a zero timestamp; the remaining
                            // optional fields are null or false.
                            FileItem fileItem = new FileItem(fileName, relativePath, FileSource.DIVERGED, 0L, remoteId, null, null, false, false, null);
                            // This is the first access of the lazy, so the view model is obtained
                            // here.
                            FileSearchViewModel fileSearchViewModel = (FileSearchViewModel) this.viewModelLazy.getValue();
                            DiffResultCallback diffCallback = new DiffResultCallback(this, isDownload);

                            // viewModelScope is cancelled when the view model is cleared, not when
                            // this activity instance is destroyed. It runs on the view model's own
                            // dispatcher.
                            BuildersKt.launch(ViewModelKt.getViewModelScope(fileSearchViewModel), fileSearchViewModel.dispatcher, CoroutineStart.DEFAULT, new FetchDiffCoroutine(fileSearchViewModel, sourceUri, fileItem, diffCallback, null));
                            return;
                        }
                    }
                }
            }
        }
        
        // getResourceName turns the ID left in viewId into its readable resource name.
        throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(viewId));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.diff_menu, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    /** Continue: the caller goes ahead with what was compared. Back leaves with RESULT_CANCELED. */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Any other item, including home, is left to the default handling.
        if (item.getItemId() == R.id.action_continue) {
            setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
