/*
 * Stores an int code narrowed to a byte, so 300 becomes 44, next to one shared static LOCK token.
 */
package unnamed;

public final class LockHolder {
    public final byte code;
    public static final TokenHolder LOCK = new TokenHolder(new Object());

    public LockHolder(int code) {
        this.code = (byte) code;
    }
}
