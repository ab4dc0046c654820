package app.priradex.common;

/**
 * 权限状态
 */
public interface AuthStatus {
    /**
     * 申请中
     */
    int APPLYING = 1;
    /**
     * 审核中
     */
    int REVIEWING = 2;
    /**
     * 已通过
     */
    int APPROVED = 3;
}
