package unnamed;

import android.content.ContextWrapper;

import com.valrirel.CloudFilePickerActivity;
import com.valrirel.DiffActivity;
import com.valrirel.SendEmailActivity;
import com.valrirel.TaskCaptureActivity;
import com.valrirel.TaskRecognitionActivity;
import com.valrirel.XCConnectApplication;

/**
 * The kind chooses what to produce and how the wrapper is cast; a wrapper of the wrong class fails
 * with ClassCastException.
 */
public final class ViewModelLazyInit implements ValueProducer {
   public final byte kind;
   public final ContextWrapper wrapper;

   public ViewModelLazyInit(ContextWrapper wrapper, byte kind) {
      super();
      this.kind = kind;
      this.wrapper = wrapper;
   }

   @Override
   public Object call() {
      byte currentKind = this.kind;
      ContextWrapper target = this.wrapper;
      switch (currentKind) {
      case 0:
         // Kind 0: a RequestRunner from the picker activity's Koin scope.
         return StaticHelpers.koinScope((CloudFilePickerActivity) target).get(ClassRefs.of(RequestRunner.class), null, null);

      case 1: {
         // Kinds 1 to 4 each build a FileSearchViewModel for a different activity from its own
         // factory, creation params and scope.
         BaseActivity activity = (DiffActivity) target;
         ViewModelFactory factory = activity.getViewModelFactory();
         CreationParams params = activity.getCreationParams();
         ServiceLocator locator = StaticHelpers.koinScope(activity);
         return ContinuationUtil.createViewModel(ClassRefs.of(FileSearchViewModel.class), factory, params, null, locator, null);
      }

      case 2: {
         BaseActivity activity = (SendEmailActivity) target;
         ViewModelFactory factory = activity.getViewModelFactory();
         CreationParams params = activity.getCreationParams();
         ServiceLocator locator = StaticHelpers.koinScope(activity);
         return ContinuationUtil.createViewModel(ClassRefs.of(FileSearchViewModel.class), factory, params, null, locator, null);
      }

      case 3: {
         BaseActivity activity = (TaskCaptureActivity) target;
         ViewModelFactory factory = activity.getViewModelFactory();
         CreationParams params = activity.getCreationParams();
         ServiceLocator locator = StaticHelpers.koinScope(activity);
         return ContinuationUtil.createViewModel(ClassRefs.of(FileSearchViewModel.class), factory, params, null, locator, null);
      }

      case 4: {
         BaseActivity activity = (TaskRecognitionActivity) target;
         ViewModelFactory factory = activity.getViewModelFactory();
         CreationParams params = activity.getCreationParams();
         ServiceLocator locator = StaticHelpers.koinScope(activity);
         return ContinuationUtil.createViewModel(ClassRefs.of(FileSearchViewModel.class), factory, params, null, locator, null);
      }

      default:
         // Any other kind: a TempFileCleaner from the application's Koin scope.
         return StaticHelpers.koinScope((XCConnectApplication) target).get(ClassRefs.of(TempFileCleaner.class), null, null);
      }
   }
}
