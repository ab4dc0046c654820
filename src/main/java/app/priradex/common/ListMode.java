package app.priradex.common;

/**
 * 列表显示状态
 */
public interface ListMode {
    /**
     * 加载中, 错误
     */
    int ZERO = 0;
    /**
     * 空
     */
    int ONE = 1;
    /**
     * 有数据
     */
    int TWO = 2;
    /**
     * 列表底
     */
    int THREE = 3;
}
