/*
 * Immutable value holding a file's name, size, optional attributes and the millisecond time those
 * attributes were taken, with equality over all four fields.
 */
package unnamed;

public final class FilePreview {
    public final FileAttributes attributes;
    public final long attributesTimestampMs;
    public final String name;
    public final long size;

    public FilePreview(String name, long size, FileAttributes attributes, long attributesTimestampMs) {
        this.name = name;
        this.size = size;
        this.attributes = attributes;
        this.attributesTimestampMs = attributesTimestampMs;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof FilePreview)) {
            return false;
        }
        FilePreview other = (FilePreview) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.name, other.name)) {
            return false;
        }
        if (this.size != other.size) {
            return false;
        }
        // Intrinsics.areEqual is null-safe, so two null attributes compare equal.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.attributes, other.attributes)) {
            return false;
        }
        return this.attributesTimestampMs == other.attributesTimestampMs;
    }

    @Override
    public final int hashCode() {
        // Combines name, size, attributes and timestamp with factor 31, in the same order equals
        // compares them. Null attributes contribute 0, while name must be non-null here.
        int g = (this.name.hashCode() * 31 + Long.hashCode(this.size)) * 31;
        FileAttributes attributes = this.attributes;
        return Long.hashCode(this.attributesTimestampMs) + ((g + (attributes == null ? 0 : attributes.hashCode())) * 31);
    }

    @Override
    public final String toString() {
        return "FilePreview(name=" + this.name + ", size=" + this.size + ", attributes=" + this.attributes + ", attributesTimestampMs=" + this.attributesTimestampMs + ")";
    }
}
