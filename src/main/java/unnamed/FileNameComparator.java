/*
 * Compares two FileItems by name with String.CASE_INSENSITIVE_ORDER, whatever kind it was built
 * with. Both arguments must be FileItems, or the cast throws.
 */
package unnamed;

import java.util.Comparator;

/**
 * Kind 11 orders files by name, ignoring case (the points files of the task screen).
 */
public final class FileNameComparator implements Comparator<Object> {
    public final byte kind;

    public FileNameComparator(byte kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object first, Object second) {
        return String.CASE_INSENSITIVE_ORDER.compare(((FileItem) first).name, ((FileItem) second).name);
    }
}
