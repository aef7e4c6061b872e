/*
 * One listener class serves several screens. The kind byte given at construction selects a branch
 * of onClick, and owner is cast to that branch's screen type, so the two must match or the cast
 * fails. Kinds other than 0, 2 and 4 do nothing.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.lifecycle.ViewModelKt;

import com.valrirel.SendEmailActivity;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * Button clicks of several screens; the kind chooses the owner and the action. Kind 0: the forced
 * update's button opens the app's page in the store. Kind 2: the send screen's send button mails
 * the file to the picked recipient, else to the typed address, with the consent as ticked.
 */
public final class ClickListener implements View.OnClickListener {
   public final byte kind;
   public final Object owner;

   public ClickListener(Object owner, byte kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public void onClick(View view) {
      switch (this.kind) {
      case 0: {
         Activity activity = (Activity) this.owner;
         // The market: URI names the app by its own package name, read at click time.
         activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
         return;
      }
      case 2: {
         SendEmailActivity activity = (SendEmailActivity) this.owner;
         // Both the picked address and the consent box are read at click time, so edits made
         // before the click count; parseEmail runs only when pendingEmail is null.
         String email = activity.pendingEmail != null ? activity.pendingEmail : EmailUtilsKt.parseEmail(activity.binding.inputNewEmail.getText().toString());
         boolean consent = activity.binding.checkEmailConsent.isChecked();
         FileSearchViewModel viewModel = (FileSearchViewModel) activity.viewModelLazy.getValue();
         // The send runs on viewModel.dispatcher in the view model's scope, so it is tied to the
         // view model's lifetime rather than to the click. Its result reaches SendEmailCallback
         // with kind 3.
         BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
               new SubmitEmailCoroutine(new SendEmailCallback(activity, (byte) 3), viewModel, activity.fileId, email, consent));
         return;
      }
      case 4:
         // The task screen's close button after a failed recognition.
         ((Activity) this.owner).finish();
         return;
      }
   }
}
