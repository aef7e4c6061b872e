/*
 * Adapts an Android ArrayMap to MapBundle; createEmpty supplies a new, empty ArrayMap.
 */
package unnamed;

import android.util.ArrayMap;

public final class ArrayMapWrapper extends MapBundle {
    public static ArrayMapWrapper createEmpty() {
        return new ArrayMapWrapper(new ArrayMap<>());
    }

    public ArrayMapWrapper(ArrayMap arrayMap) {
        super(arrayMap);
    }
}
