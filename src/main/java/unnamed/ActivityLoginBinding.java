/*
 * Holds the sign-in screen's views: the email and password fields, the sign-in button, the
 * progress bar and the four text links. The constructor stores each argument as given and performs
 * no lookup or null check. Both the toolbar and the update banner are typed as ToolbarBinding, so
 * each is reached through its own nested binding rather than directly.
 */
package unnamed;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of activity_login. */
public final class ActivityLoginBinding {
    public final ConstraintLayout root;
    public final EditText email;
    public final TextView linkForgotPassword;
    public final TextView linkPrivacyPolicy;
    public final TextView linkRegister;
    public final TextView linkUserAgreement;
    public final ProgressBar loading;
    public final Button login;
    public final EditText password;
    public final ToolbarBinding toolbarInclude;
    public final ToolbarBinding updateBanner;

    public ActivityLoginBinding(ConstraintLayout root, EditText email, TextView linkForgotPassword,
            TextView linkPrivacyPolicy, TextView linkRegister, TextView linkUserAgreement, ProgressBar loading,
            Button login, EditText password, ToolbarBinding toolbarInclude, ToolbarBinding updateBanner) {
        this.root = root;
        this.email = email;
        this.linkForgotPassword = linkForgotPassword;
        this.linkPrivacyPolicy = linkPrivacyPolicy;
        this.linkRegister = linkRegister;
        this.linkUserAgreement = linkUserAgreement;
        this.loading = loading;
        this.login = login;
        this.password = password;
        this.toolbarInclude = toolbarInclude;
        this.updateBanner = updateBanner;
    }
}
