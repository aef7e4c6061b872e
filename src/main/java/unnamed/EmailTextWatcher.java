/*
 * Keeps the send button in step with the address field by calling back into the screen after every
 * edit.
 */
package unnamed;

import android.text.Editable;
import android.text.TextWatcher;

import com.valrirel.SendEmailActivity;

/** The send screen's address field: each change re-checks whether sending is allowed. */
public final class EmailTextWatcher implements TextWatcher {
   public final SendEmailActivity activity;

   public EmailTextWatcher(SendEmailActivity activity) {
      this.activity = activity;
   }

   /**
    * TextWatcher requires both earlier callbacks; only the finished text matters here.
    */
   @Override
   public void beforeTextChanged(CharSequence text, int start, int count, int after) {
   }

   @Override
   public void onTextChanged(CharSequence text, int start, int before, int count) {
   }

   @Override
   public void afterTextChanged(Editable text) {
      this.activity.updateSendButtonState();
   }
}
