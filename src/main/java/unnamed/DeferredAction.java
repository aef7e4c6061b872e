/*
 * Bundles one of several deferred actions into a no-argument function. The kind byte selects the
 * branch in invoke, and context, item and source hold that branch's inputs, which are cast there
 * to the types it needs. Most branches act on an activity or dialog and return Unit. Kinds 5 and 6
 * instead return the result of a remote API call, so callers of those kinds rely on the returned
 * value.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.valrirel.DiffActivity;
import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.TaskRecognitionActivity;
import com.valrirel.api.FileType;
import com.valrirel.api.IssueGuestTokenRequest;

import java.util.List;

import androidx.lifecycle.ViewModelKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class DeferredAction implements Function0<Object> {
   /**
    * Kinds 0 to 6 have their own branches; any other value runs the TaskRecognitionActivity
    * diff-launch branch.
    */
   public final byte kind;
   public final Object context;
   public final Object source;
   public final Object item;

   /**
    * Takes item before source, unlike the field order. The caller must supply the types the chosen
    * kind expects, or invoke fails with a ClassCastException.
    */
   public DeferredAction(Object context, Object item, Object source, byte kind) {
      this.kind = kind;
      this.context = context;
      this.item = item;
      this.source = source;
   }

   /**
    * Shortcut for kind 3: the file list becomes the source and the file becomes the item, both
    * passed on to splitDivergedFiles.
    */
   public DeferredAction(MainActivity activity, List files, FileItem file) {
      super();
      this.context = activity;
      this.item = file;
      this.source = files;
      this.kind = 3;
   }

   @Override
   public Object invoke() {
      byte currentKind = this.kind;
      Unit unit = Unit.INSTANCE;
      Object itemValue = this.item;
      Object sourceValue = this.source;
      Object contextValue = this.context;
      switch (currentKind) {
      case 0: {
         MainActivity activity = (MainActivity) contextValue;
         FileItem file = (FileItem) itemValue;
         Function0 next = (Function0) sourceValue;
         activity.runIfFlagged(file, next);
         return unit;
      }
      
      // After an upload: shows a toast with the file name for 3000 ms, switches the filter tab
      // when the name maps to a file type, then refreshes the list.
      case 1: {
         MainActivity activity = (MainActivity) contextValue;
         Object[] args = new Object[]{((FileItem) itemValue).name};
         
         ApiResult result = (ApiResult) sourceValue;
         Toasts.show(activity, R.string.toast_uploaded_file, args, 3000L);
         String fileName = ((FileItem) itemValue).name;
         FileType type = FileFormat.fromFileName(fileName);
         
         if (type != null) {
            activity.selectFilterTab(type);
         }

         activity.getViewModel().refresh();
         ApiSuccess success;
         // Only a successful result carries the uploaded FileItem. Any other result leaves
         // uploaded null and skips the lookup below.
         if (result instanceof ApiSuccess) {
            success = (ApiSuccess) result;
         } else {
            success = null;
         }

         FileItem uploaded;
         if (success != null) {
            uploaded = (FileItem) success.value;
         } else {
            uploaded = null;
         }

         // For an uploaded .prf file, matched ignoring case, and only while no refresh is pending,
         // starts the profile-links lookup on the view model's scope and dispatcher. Results are
         // reported through a kind-4 activity handler.
         if (uploaded != null && StringsKt.endsWith(uploaded.name, ".prf", true) && !((Boolean) activity.getViewModel().refreshRequired.getValue())) {
            FileSearchViewModel viewModel = activity.getViewModel();
            MainActivityActionHandler callback = new MainActivityActionHandler(activity, (byte) 4);
            BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT, new ProfileLinksLookupCoroutine(viewModel, uploaded, callback, null, (byte) 1));
         }

         return unit;
      }
      case 2: {
         // Opens the diff screen for this file with the source URI and the download flag false.
         MainActivity.openDiffScreen((MainActivity) contextValue, (FileItem) itemValue, false, (Uri) sourceValue, null, 8);
         return unit;
      }

      case 3: {
         MainActivity activity = (MainActivity) contextValue;
         FileItem file = (FileItem) itemValue;
         List files = (List) sourceValue;
         ProfileActionCallback callback = new ProfileActionCallback(activity, file, (byte) 5);
         activity.splitDivergedFiles(files, true, callback);
         return unit;
      }

      case 4: {
         Dialog dialog = (Dialog) contextValue;
         Function1 continuation = (Function1) itemValue;
         EditText input = (EditText) sourceValue;
         // Closes the dialog, then passes the typed text to the continuation as a String.
         dialog.dismiss();
         String text = input.getText().toString();
         continuation.invoke(text);
         return unit;
      }

      case 5: {
         RemoteApiClient runner = (RemoteApiClient) contextValue;
         // Returns the listFiles call itself rather than Unit. The page number is read from the
         // shared IntRef each time invoke runs, so the caller can advance it between calls.
         return runner.api.listFiles((String) itemValue, null, RemoteApiClient.PAGE_SIZE, ((kotlin.jvm.internal.Ref.IntRef) sourceValue).element);
      }
      
      case 6: {
         RemoteApiClient runner = (RemoteApiClient) contextValue;
         // Returns the guest-token call, built from the string in item and the list in source.
         return runner.api.issueGuestToken((String) itemValue, new IssueGuestTokenRequest((List) sourceValue, null));
      }

      // Any kind above 6 opens the diff screen for a task file. The intent carries its name, path,
      // remote id and the selected local file as a file URI, with the download flag false.
      default: {
         TaskRecognitionActivity activity = (TaskRecognitionActivity) contextValue;
         FileItem file = (FileItem) itemValue;
         SelectedFile selected = (SelectedFile) sourceValue;
         Intent intent = new Intent(activity, DiffActivity.class);
         intent.putExtra("file_name", file.name);
         intent.putExtra("relative_path", file.relativePath);
         intent.putExtra("remote_id", file.remoteId);
         intent.putExtra("is_download", false);
         intent.putExtra("source_uri", Uri.fromFile(selected.file).toString());
         activity.selectedTask = file;
         androidx.activity.result.ActivityResultLauncher launcher = activity.documentTreeLauncher;
         
         // The launcher is a late-initialised property: reaching this before it is set throws
         // instead of launching.
         if (launcher == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("documentTreeLauncher");
            throw null;
         }

         launcher.launch(intent);
         return unit;
      }
      }
   }
}
