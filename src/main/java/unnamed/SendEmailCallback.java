/*
 * Handles the send screen's events and server answers in one Function1, with the kind choosing the
 * branch. Picking or deleting a recipient updates the activity's pending address and the send
 * button. A delete runs SubmitEmailCoroutine with a kind 4 callback, and that answer starts a
 * reload of the recipients, answered by kind 2. Kind 2 refills the activity's recipients list and
 * the adapter. Kind 3 closes the screen once the e-mail was sent.
 */
package unnamed;

import androidx.lifecycle.ViewModelKt;

import com.valrirel.R;
import com.valrirel.SendEmailActivity;
import com.valrirel.api.EmailRecipient;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

/**
 * The send screen's callbacks, chosen by kind. 0: a recipient row was picked (null: the new-address
 * row). 1: a saved recipient's delete button. 2: the saved recipients arrived. 3: the e-mail was
 * sent or refused. 4: a recipient was deleted or not.
 */
public final class SendEmailCallback implements Function1<Object, Unit> {
   public final SendEmailActivity activity;
   public final byte kind;

   public SendEmailCallback(SendEmailActivity activity, byte kind) {
      this.activity = activity;
      this.kind = kind;
   }

   @Override
   public Unit invoke(Object value) {
      SendEmailActivity activity = this.activity;
      // The view model is fetched on every call, through the activity's lazy value.
      FileSearchViewModel viewModel = (FileSearchViewModel) activity.viewModelLazy.getValue();
      switch (this.kind) {
      case 0: {
         EmailRecipient recipient = (EmailRecipient) value;
         // A null recipient clears the address, so the button state is recomputed as if nothing
         // were picked.
         activity.pendingEmail = recipient == null ? null : recipient.getEmail();
         activity.updateSendButtonState();
         return Unit.INSTANCE;
      }
      case 1: {
         EmailRecipient recipient = (EmailRecipient) value;
         // A deleted recipient can no longer be the one the e-mail goes to.
         if (recipient.getEmail().equals(activity.pendingEmail)) {
            activity.pendingEmail = null;
            activity.updateSendButtonState();
         }
         // Runs on the view model's scope and dispatcher, so the delete outlives this callback,
         // and its result comes back to a new kind 4 callback.
         BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
               new SubmitEmailCoroutine(new SendEmailCallback(activity, (byte) 4), viewModel, recipient.getId(), null, (byte) 4));
         return Unit.INSTANCE;
      }
      case 2: {
         ApiResult result = (ApiResult) value;
         if (result instanceof ApiSuccess) {
            // The activity's list is refilled in place, then handed to the adapter together with
            // the pending address.
            activity.recipients.clear();
            activity.recipients.addAll((List) ((ApiSuccess) result).value);
            activity.adapter.setRecipients(activity.recipients, activity.pendingEmail);
         } else {
            Toasts.show(activity, R.string.toast_email_recipients_failed, new Object[] {ApiErrors.errorMessage(((ApiFailure) result).error)}, 5000L);
         }
         return Unit.INSTANCE;
      }
      case 3: {
         ApiResult result = (ApiResult) value;
         if (result instanceof ApiSuccess) {
            Toasts.show(activity, R.string.toast_email_sent, new Object[0], 3000L);
            activity.finish();
         } else {
            // The screen stays open so the address or the consent can be changed and sent again.
            Toasts.show(activity, R.string.toast_email_failed, new Object[] {ApiErrors.errorMessage(((ApiFailure) result).error)}, 5000L);
         }
         return Unit.INSTANCE;
      }
      // Covers kind 4 and any other value. The list is reloaded even after a failed delete, so it
      // shows what the server holds.
      default: {
         ApiResult result = (ApiResult) value;
         if (result instanceof ApiFailure) {
            Toasts.show(activity, R.string.toast_email_recipients_failed, new Object[] {ApiErrors.errorMessage(((ApiFailure) result).error)}, 5000L);
         }
         BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
               new SubmitEmailCoroutine(new SendEmailCallback(activity, (byte) 2), viewModel, null, (byte) 3));
         return Unit.INSTANCE;
      }
      }
   }
}
