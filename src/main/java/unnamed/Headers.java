/*
 * Ordered list of HTTP-style header pairs stored flat as name, value, name, value. Pair i is at
 * positions 2i and 2i+1, and size is half the array length. equals and hashCode compare the whole
 * array, so order and case both count.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class Headers implements Iterable, MappedMarker {
    public final String[] headers;

    public Headers(String[] namesAndValues) {
        this.headers = namesAndValues;
    }

    public final String get(String name) {
        name.getClass();
        String[] entries = this.headers;
        // Scans pairs from last to first with case-insensitive names, so a repeated name yields
        // its last value; the result is null when the name is absent.
        int index = entries.length - 2;
        int last = DeleteExecutor.progressionLastElement(index, 0, -2);
        if (last <= index) {
            while (!name.equalsIgnoreCase(entries[index])) {
                if (index != last) {
                    index -= 2;
                } else {
                    return null;
                }
            }
            return entries[index + 1];
        }
        return null;
    }

    public final String getName(int i) {
        return this.headers[i * 2];
    }

    public final HeadersBuilder newBuilder() {
        HeadersBuilder builder = new HeadersBuilder();
        // The builder receives the entries through addAll into its own list, so later builder
        // edits do not write into this array.
        List asList = Arrays.asList(this.headers);
        builder.namesAndValues.addAll(asList);
        return builder;
    }

    public final String getValue(int i) {
        return this.headers[(i * 2) + 1];
    }

    public final boolean equals(Object obj) {
        return (obj instanceof Headers) && Arrays.equals(this.headers, ((Headers) obj).headers);
    }

    public final int hashCode() {
        return Arrays.hashCode(this.headers);
    }

    @Override // java.lang.Iterable
    public final Iterator iterator() {
        int size = size();
        // Iteration walks a snapshot of name/value pairs built up front.
        PackageVersion[] pairs = new PackageVersion[size];
        for (int i = 0; i < size; i++) {
            pairs[i] = new PackageVersion(getName(i), getValue(i));
        }
        return new ArrayIterator(pairs);
    }

    public final int size() {
        return this.headers.length / 2;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder();
        int size = size();
        for (int i = 0; i < size; i++) {
            String name = getName(i);
            String value = getValue(i);
            sb.append(name);
            sb.append(": ");
            // Values whose names NetUtil.isRedacted flags are printed as a placeholder instead of
            // the real value.
            sb.append(NetUtil.isRedacted(name) ? "██" : value);
            sb.append("\n");
        }
        return sb.toString();
    }
}
