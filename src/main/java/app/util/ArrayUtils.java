/*
 * Static helpers for object arrays: a lookup by equals, moving one element to another slot while
 * shifting the ones between, and unboxing a Long varargs array into a long[].
 */
package app.util;

    public class ArrayUtils {
    /**
     * Compares with each element's own equals. Returns the first match, or -1 for a null array, an
     * empty array or no match.
     */
    public static int indexOf(Object[] array, Object object) {
        if(array != null && array.length != 0) {
            for(int i = 0; i < array.length; ++i) {
                if(array[i].equals(object)) {
                    return i;
                }
            }

        }
        return -1;
    }

    /**
     * The elements between the two indexes slide one slot toward from. Example: [A,B,C,D] with
     * from 0 and to 2 becomes [B,C,A,D]. An index at or past length leaves the array untouched.
     */
    public static void move(Object[] array, int from, int to) {
        if(array != null && array.length != 0) {
            if(array.length > from && array.length > to) {
                if(from != to) {
                    Object target = array[from];
                    int i;
                    if(from < to) {
                        for(i = from; i < to; ++i) {
                            array[i] = array[i + 1];
                        }

                        array[to] = target;
                    } else {
                        for(i = from; i > to; --i) {
                            array[i] = array[i - 1];
                        }

                        array[to] = target;
                    }

                }
            }
        }
    }

    /**
     * Each element must be non-null, because unboxing a null throws NullPointerException.
     */
    public static long[] toPrimitiveLongArray(Long ... array) {
        long[] target = new long[array.length];

        for(int i = 0; i < array.length; ++i) {
            target[i] = array[i];
        }

        return target;
    }
}
