/*
 * Maps a tab label back to its category by comparing it against each enum label in declaration
 * order.
 */
package unnamed;

/** The category of a tab, by the tab's label. */
public final class FileCategories {
    private FileCategories() {
    }

    /** The category whose label is label (case ignored), or null. */
    public static FileCategory fromLabel(String label) {
        if (label == null) {
            return null;
        }
        for (FileCategory category : FileCategory.entries) {
            // The input is trimmed and case is ignored, so " flights " gives FLIGHTS; no match
            // returns null.
            if (category.label.equalsIgnoreCase(label.trim())) {
                return category;
            }
        }
        return null;
    }
}
