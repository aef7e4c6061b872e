/*
 * Holds a string resource id with its format arguments as a UiText value with field-wise equality,
 * so two texts with the same id and arguments compare equal.
 */
package unnamed;

import java.util.List;

/**
 * Equality and hash use both id and args, so the same id with different args gives unequal values.
 */
public final class ResourceText implements UiText {

    public final int id;

    /**
     * The arguments are kept as given, not copied.
     */
    public final List args;

    public ResourceText(int messageId) {
        // With no args, the shared empty list is used.
        this(messageId, kotlin.collections.CollectionsKt.emptyList());
    }

    public ResourceText(int messageId, List messageArgs) {
        this.id = messageId;
        this.args = messageArgs;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ResourceText)) {
            return false;
        }
        ResourceText that = (ResourceText) other;
        if (this.id != that.id) {
            return false;
        }
        // Null-safe list comparison, element by element in order, so [1, 2] and [2, 1] differ.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.args, that.args)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Hash is args hash plus 31 times id. For example, id 2 with an args hash of 5 gives 67.
        return this.args.hashCode() + (Integer.hashCode(this.id) * 31);
    }

    @Override
    public final String toString() {
        // Id 5 with no args prints Res(id=5, args=[]).
        return "Res(id=" + this.id + ", args=" + this.args + ")";
    }
}
