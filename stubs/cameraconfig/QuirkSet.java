// Stand-in for CameraX's Quirks: a list of device quirks looked up by class.
package cameraconfig;

import java.util.ArrayList;
import java.util.List;

public final class QuirkSet {
    public final List<Object> quirks;

    public QuirkSet(List<Object> quirks) {
        this.quirks = quirks;
    }

    /** The first quirk of the given class, or null. */
    public Object find(Class<?> quirkClass) {
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                return quirk;
            }
        }
        return null;
    }

    /** Every quirk of the given class, in order. */
    public ArrayList findAll(Class<?> quirkClass) {
        ArrayList<Object> found = new ArrayList<>();
        for (Object quirk : quirks) {
            if (quirkClass.isInstance(quirk)) {
                found.add(quirk);
            }
        }
        return found;
    }

    public boolean contains(Class<?> quirkClass) {
        return find(quirkClass) != null;
    }
}
