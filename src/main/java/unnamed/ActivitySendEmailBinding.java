/*
 * Holds the send email screen's views: the send button, the consent check box, the file name
 * heading, the field for a new address, the recipient list and the nested toolbar binding. The
 * constructor only stores its arguments; it finds no views and checks none for null.
 */
package unnamed;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/** View binding of activity_send_email. */
public final class ActivitySendEmailBinding {
    public final RelativeLayout root;
    public final Button btnSend;
    public final CheckBox checkEmailConsent;
    public final TextView fileNameHeading;
    public final EditText inputNewEmail;
    public final RecyclerView recipientList;
    public final ToolbarBinding toolbarInclude;

    public ActivitySendEmailBinding(RelativeLayout root, Button btnSend, CheckBox checkEmailConsent,
            TextView fileNameHeading, EditText inputNewEmail, RecyclerView recipientList, ToolbarBinding toolbarInclude) {
        this.root = root;
        this.btnSend = btnSend;
        this.checkEmailConsent = checkEmailConsent;
        this.fileNameHeading = fileNameHeading;
        this.inputNewEmail = inputNewEmail;
        this.recipientList = recipientList;
        this.toolbarInclude = toolbarInclude;
    }
}
