/*
 * Runs check again on every checked change and passes its Boolean result to setEnabled, ignoring
 * the new checked value, so the button follows the whole condition rather than one box.
 */
package unnamed;

import android.widget.Button;
import android.widget.CompoundButton;

import kotlin.jvm.functions.Function0;

/** On each checkbox change the button is enabled as the check says. */
public final class CheckboxEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final Button button;
    public final Function0 check;

    public CheckboxEnabledListener(Button button, Function0 check) {
        this.button = button;
        this.check = check;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean checked) {
        // check must return a Boolean; any other result fails the cast, and null fails the
        // unboxing.
        this.button.setEnabled(((Boolean) this.check.invoke()).booleanValue());
    }
}
