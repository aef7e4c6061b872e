/*
 * Supplies lazily created dependencies for several activities and the application. The kind byte
 * decides which component the wrapped ContextWrapper is cast to and what is resolved from Koin.
 * Kind 0 and the default branch fetch a single object from that component's Koin scope. Kinds 1 to
 * 4 go through the Koin view-model factory instead, so the result depends on the activity's
 * ViewModelStore as well as its scope.
 */
package unnamed;

import android.content.ContextWrapper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.JvmClassMappingKt;
import kotlin.jvm.functions.Function0;
import org.koin.core.scope.Scope;

import com.valrirel.CloudFilePickerActivity;
import com.valrirel.DiffActivity;
import com.valrirel.SendEmailActivity;
import com.valrirel.TaskCaptureActivity;
import com.valrirel.TaskRecognitionActivity;
import com.valrirel.XCConnectApplication;

public final class ViewModelLazyInit implements Function0<Object> {
   /**
    * Must match the runtime type of wrapper. A mismatch fails with a ClassCastException when
    * invoke runs, not when the object is constructed.
    */
   public final byte kind;
   public final ContextWrapper wrapper;

   public ViewModelLazyInit(ContextWrapper wrapper, byte kind) {
      super();
      this.kind = kind;
      this.wrapper = wrapper;
   }

   @Override
   public Object invoke() {
      byte currentKind = this.kind;
      ContextWrapper target = this.wrapper;
      switch (currentKind) {
      case 0:
         // Kind 0: a RemoteApiClient from the picker activity's Koin scope.
         return KoinScopes.koinScope((CloudFilePickerActivity) target).get(JvmClassMappingKt.getKotlinClass(RemoteApiClient.class), null, null);

      case 1: {
         // Kinds 1 to 4 each build a FileSearchViewModel for a different activity from its own
         // store, creation extras and scope.
         AppCompatActivity activity = (DiffActivity) target;
         // Casting to the concrete activity first makes a wrong wrapper fail before any store or
         // scope is touched.
         ViewModelStore store = activity.getViewModelStore();
         CreationExtras extras = activity.getDefaultViewModelCreationExtras();
         Scope scope = KoinScopes.koinScope(activity);
         return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), store, extras, null, scope, null);
      }

      case 2: {
         AppCompatActivity activity = (SendEmailActivity) target;
         ViewModelStore store = activity.getViewModelStore();
         CreationExtras extras = activity.getDefaultViewModelCreationExtras();
         Scope scope = KoinScopes.koinScope(activity);
         return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), store, extras, null, scope, null);
      }

      case 3: {
         AppCompatActivity activity = (TaskCaptureActivity) target;
         ViewModelStore store = activity.getViewModelStore();
         CreationExtras extras = activity.getDefaultViewModelCreationExtras();
         Scope scope = KoinScopes.koinScope(activity);
         return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), store, extras, null, scope, null);
      }

      case 4: {
         AppCompatActivity activity = (TaskRecognitionActivity) target;
         ViewModelStore store = activity.getViewModelStore();
         CreationExtras extras = activity.getDefaultViewModelCreationExtras();
         Scope scope = KoinScopes.koinScope(activity);
         return KoinViewModels.createViewModel(JvmClassMappingKt.getKotlinClass(FileSearchViewModel.class), store, extras, null, scope, null);
      }

      // Any kind other than 0 to 4 expects the application object and resolves a TempFileCleaner
      // from its scope.
      default:
         return KoinScopes.koinScope((XCConnectApplication) target).get(JvmClassMappingKt.getKotlinClass(TempFileCleaner.class), null, null);
      }
   }
}
