/*
 * Wraps one Button in a nested Buttons holder so callers reach it as buttons.confirmButton; both
 * fields are final and are set only in the constructors.
 */
package unnamed;

import android.widget.Button;

/** The button a dialog's checkboxes enable: buttons.confirmButton. */
public final class CheckboxBinding {
    public final Buttons buttons;

    public CheckboxBinding(Button confirmButton) {
        this.buttons = new Buttons(confirmButton);
    }

    public static final class Buttons {
        public final Button confirmButton;

        public Buttons(Button confirmButton) {
            this.confirmButton = confirmButton;
        }
    }
}
