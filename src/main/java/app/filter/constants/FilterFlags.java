package app.filter.constants;

/**
 * These are compile-time constants that callers inline, so changing one means recompiling its
 * callers.
 */
public class FilterFlags {
    public static final int TYPE_FIRST = 1;
    public static final int TYPE_SECOND = 2;
}
