/*
 * TextMatcher that matches only PrecomputedText instances; the byte argument goes straight to the
 * TextMatcher constructor.
 */
package unnamed;

import android.text.PrecomputedText;

public final class PrecomputedTextChecker extends TextMatcher {

        public PrecomputedTextChecker(byte optimizeMeasured) {
            super(optimizeMeasured);
        }

        @Override
        public final boolean matches(CharSequence text) {
            return text instanceof PrecomputedText;
        }
    }
