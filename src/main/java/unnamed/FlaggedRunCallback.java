/*
 * Chains the steps that gate an action on the session privilege. Each step is a new instance
 * carrying the same action with a different kind. A kind-1 step launches SubmitEmailCoroutine in
 * mode 1 on the view model's scope and dispatcher, passing the typed password and a kind-2
 * instance as its callback. The whole chain is asynchronous: the action runs later, from whichever
 * step sees the privilege granted.
 */
package unnamed;

import com.valrirel.MainActivity;
import com.valrirel.R;
import com.valrirel.api.AuthMeResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import androidx.lifecycle.ViewModelKt;

/**
 * Running action on a protected file, which needs the session's privilege. Kind 0: the account
 * (authMe) says whether the privilege is active; if so the action runs, else the password is asked.
 * Kind 1: the typed password is sent (grantPrivilege). Kind 2: granted, the action runs; refused,
 * the error is shown. Kind 3 (Function0): asks the password, then runs the action. Kind 4
 * (Function0): tells that the server wants an admin.
 */
public final class FlaggedRunCallback implements Function0<Unit>, Function1<Object, Unit> {
    public final Function0 action;
    public final MainActivity activity;
    public final byte kind;

    public FlaggedRunCallback(Function0 action, MainActivity activity, byte kind) {
        this.action = action;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final Unit invoke() {
        // Any no-argument kind other than 4 prompts for the password, not only 3.
        if (this.kind == 4) {
            Toasts.show(this.activity, R.string.toast_upload_admin_required, new Object[0], 5000L);
        } else {
            this.activity.promptAccountPassword(new FlaggedRunCallback(this.action, this.activity, (byte) 1));
        }
        return Unit.INSTANCE;
    }

    @Override
    public final Unit invoke(Object value) {
        MainActivity activity = this.activity;
        switch (this.kind) {
            case 0: {
                ApiResult result = (ApiResult) value;
                // A failed authMe call is not reported; it is treated like an inactive privilege
                // and leads to the password prompt.
                if (result instanceof ApiSuccess && ((AuthMeResponse) ((ApiSuccess) result).value).getPrivilegeActive()) {
                    this.action.invoke();
                } else {
                    activity.promptAccountPassword(new FlaggedRunCallback(this.action, activity, (byte) 1));
                }
                break;
            }
            case 1: {
                FileSearchViewModel viewModel = activity.getViewModel();
                // launch returns at once, and this step ends; the result arrives later at the
                // kind-2 instance.
                BuildersKt.launch(ViewModelKt.getViewModelScope(viewModel), viewModel.dispatcher, CoroutineStart.DEFAULT,
                        new SubmitEmailCoroutine(new FlaggedRunCallback(this.action, activity, (byte) 2), viewModel, (String) value, null, (byte) 1));
                break;
            }
            default: {
                // Kind 2 and any other kind end here; the result must be ApiSuccess or ApiFailure,
                // since anything else fails the cast below.
                ApiResult result = (ApiResult) value;
                if (result instanceof ApiSuccess) {
                    this.action.invoke();
                } else {
                    activity.showPrivilegeError(((ApiFailure) result).error);
                }
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
