/*
 * Options are powers of two, so a combination ORed together (1 | 4 = 5) can be split back into its
 * parts.
 */
package app.group.view;

/**
 * 视图显示选项。
 * <p>
 * 通过本接口的不同值的组合来表示不同的显示项目。
 * </p>
 */
public interface ViewOptions {
    public static final int OPTION_ONE = 1;

    public static final int OPTION_TWO = 2;

    public static final int OPTION_FOUR = 4;

}
