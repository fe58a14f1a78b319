package sorting;

import com.obdadex.roxs2.utils.ReflectUtils;

import java.lang.reflect.Constructor;
import java.util.Comparator;

/**
 * Orders constructors that all accept the same arguments, the most specific first: a constructor
 * whose every parameter type fits the other's parameter comes before it. Kind 1 (and any other)
 * is the ReflectUtils candidate order.
 */
public final class ConstructorComparator implements Comparator<Constructor> {
    public final int kind;
    public final Object target;

    public ConstructorComparator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public int compare(Constructor first, Constructor second) {
        boolean firstFits = fits(first.getParameterTypes(), second.getParameterTypes());
        boolean secondFits = fits(second.getParameterTypes(), first.getParameterTypes());
        if (firstFits == secondFits) {
            return 0;
        }
        return firstFits ? -1 : 1;
    }

    private static boolean fits(Class[] types, Class[] into) {
        for (int i = 0; i < types.length; i++) {
            if (!ReflectUtils.wrapPrimitive(into[i]).isAssignableFrom(ReflectUtils.wrapPrimitive(types[i]))) {
                return false;
            }
        }
        return true;
    }
}
