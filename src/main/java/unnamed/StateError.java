/*
 * Value object that pairs an integer error code with an optional cause; two instances are equal
 * when the codes match and the causes are both null or equal.
 */
package unnamed;

public final class StateError {
    public final int code;
    public final Throwable cause;

    public StateError(int code, Throwable cause) {
        this.code = code;
        this.cause = cause;
    }

    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof StateError) {
            StateError stateError = (StateError) obj;
            if (this.code == stateError.code) {
                Throwable cause = this.cause;
                return cause == null ? stateError.cause == null : cause.equals(stateError.cause);
            }
        }
        return false;
    }

    public final int hashCode() {
        // Mixes the code with the 1000003 multiplier and XORs in the cause's hash, which is 0 for
        // null, so equal objects hash alike.
        int codeHash = (this.code ^ 1000003) * 1000003;
        Throwable cause = this.cause;
        return (cause == null ? 0 : cause.hashCode()) ^ codeHash;
    }

    public final String toString() {
        return "StateError{code=" + this.code + ", cause=" + this.cause + "}";
    }
}
