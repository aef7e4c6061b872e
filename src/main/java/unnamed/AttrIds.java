/*
 * Groups of attribute resource IDs kept as six static int arrays of 5, 3, 12, 8, 2 and 10 entries.
 * Some IDs sit in more than one array, so each array is its own set and not a slice of a shared
 * list.
 */
package unnamed;

public abstract class AttrIds {
    public static final int[] primaryAttrs = {
            16843173, 16843551, 16844359, 2130903089, 2130903744
    };
    /**
     * All three IDs also appear elsewhere: the first two end secondaryAttrs and the third is in
     * tertiaryAttrs.
     */
    public static final int[] quaternaryAttrs = {
            2130903621, 2130903622, 2130903624
    };
    public static final int[] quinaryAttrs = {
            16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051
    };
    public static final int[] secondaryAttrs = {
            2130903615, 2130903616, 2130903617, 2130903618,
            2130903619, 2130903620, 2130903621, 2130903622
    };
    public static final int[] senaryAttrs = {
            16843173, 16844052
    };
    public static final int[] tertiaryAttrs = {
            16844082, 16844083, 16844095, 16844143, 16844144,
            2130903613, 2130903623, 2130903624, 2130903625, 2130904434
    };
}
