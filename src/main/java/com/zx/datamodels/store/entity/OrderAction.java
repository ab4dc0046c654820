/*
 * Defines a serializable value type for one entry a screen can show on an order: a key string
 * carried when the entry is used, a display text, whether it can be pressed, a style code from the
 * nested ActionStyle table, and the role code of the party it is meant for. The public static
 * final fields are shared, pre-built instances that callers pick from, either as pressable actions
 * or as plain status labels. The four constructors differ only in how many of the optional flags
 * they set. Equality and hashing look only at the key and the display text, so instances that
 * differ in style, role or flags can still match.
 */
package com.zx.datamodels.store.entity;

import java.io.Serializable;

/**
 * 订单动作及状态标签
 */
public class OrderAction implements Serializable {
    /**
     * Fixed so that serialized instances stay readable when fields are added or removed; changing
     * it makes previously serialized OrderAction data fail to deserialize.
     */
    private static final long serialVersionUID = -4484491745470946151L;

    /**
     * Each constant is built with the five-argument constructor unless more arguments are shown.
     * For those, applicable4Refund is true and applicable4Agent, arbitrationStatus and
     * cancelStatus are null.
     */
    public static final OrderAction PUT_ORDER_ACTION = new OrderAction("put", "下单", true, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction PAY_BY_YOUBIQUAN_GRANTEE_ACTION = new OrderAction("pay", "付款", true, ActionStyle.ORGANER_BORDER_BTN, 1);
    /**
     * Not clickable even though it carries a key string. Each constructor call sets clickable on
     * its own; it is not derived from whether actionUrl is empty, and PAY_BY_ALIPAY shows the
     * opposite case.
     */
    public static final OrderAction CANCEL_BY_SYTEM_ACTION = new OrderAction("cancel_by_system", "", false, ActionStyle.DEFAULT_LABEL, 3);

    /**
     * 非动作：状态
     */
    public static final OrderAction WAITING_PAY = new OrderAction("", "等待付款", false, ActionStyle.DEFAULT_LABEL, 2);
    /**
     * Its key and text match WAITING_PAY, so the two are equal and share a hash code even though
     * their role codes are 4 and 2. A Set or map key keeps only one of them.
     */
    public static final OrderAction AGENT_SEE_WAITING_PAY = new OrderAction("", "等待付款", false, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction WAITING_RECEIPT = new OrderAction("", "等待对方收款", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction CONFIRM_RECEIPT = new OrderAction("confirm_receipt", "确认收款", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    public static final OrderAction SG_WAITING_DELIVERY = new OrderAction("sg_waiting_delivery", "等待对方发货", false, ActionStyle.DEFAULT_LABEL, 1);

    public static final OrderAction AGENT_SEE_WAITING_DELIVERY = new OrderAction("", "等待卖家发货", false, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction WAITING_CONFIRM = new OrderAction("", "等待对方确认", false, ActionStyle.DEFAULT_LABEL, 2);

    /**
     * 托管动作
     */
    public static final OrderAction DELIVERY_ACTION = new OrderAction("delivery", "上传托管凭证", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    public static final OrderAction SG_DELIVERY_ACTION = new OrderAction("sg_delivery", "发货", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    /**
     * Shares its key with GOTO_ORDER_DETAIL and the other goto_order_detail constants; only the
     * differing display text keeps them unequal.
     */
    public static final OrderAction FINISH_TUOGUAN_GO_DETAIL = new OrderAction("goto_order_detail", "卖家已上传托管凭证", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    /**
     * 托管动作
     */
    public static final OrderAction SELLER_UPLOAD_BAOTUO_RESULT_ACTION = new OrderAction("fill_info_tuoguan_info", "上传托管凭证", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    /**
     * 订单动作
     */
    public static final OrderAction GOTO_ORDER_DETAIL = new OrderAction("goto_order_detail", "查看", true, ActionStyle.BLACK_BORDER_BTN, 0);
    public static final OrderAction GOTO_ORDER_DETAIL_4_DELIVERY_ACTION = new OrderAction("goto_order_detail", "上传托管凭证", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    /**
     * Equal to GOTO_ORDER_DETAIL because key and text are the same; equals ignores that the style
     * here is ORGANER_BORDER_BTN rather than BLACK_BORDER_BTN.
     */
    public static final OrderAction GOTO_ORDER_DETAIL_4_CHECK = new OrderAction("goto_order_detail", "查看", true, ActionStyle.ORGANER_BORDER_BTN, 0);
    public static final OrderAction WAIT_DELIVERY = new OrderAction("", "等待托管", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction REFUNDING = new OrderAction("", "退款中", false, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction AGENT_SEE_BUYER_APPLY_REFUND = new OrderAction("", "买家申请退款", false, ActionStyle.DEFAULT_LABEL, 4);

    /**
     * It differs from BUYER_CANCEL_PAIED_ACTION_AFTER_REJECT only in applicable4Refund, which is
     * false here and true there. Since equals ignores that flag, the two compare equal, so telling
     * them apart means comparing references or reading the flag.
     */
    public static final OrderAction BUYER_CANCEL_PAIED_ACTION = new OrderAction("buyer_cancel", "退款", true, ActionStyle.BLACK_BORDER_BTN, 1, false);
    public static final OrderAction BUYER_CANCEL_PAIED_ACTION_AFTER_REJECT = new OrderAction("buyer_cancel", "退款", true, ActionStyle.BLACK_BORDER_BTN, 1);
    public static final OrderAction BUYER_CANCEL_REFUND = new OrderAction("buyer_cancel_refund", "取消退款", true, ActionStyle.BLACK_BORDER_BTN, 1);
    public static final OrderAction BUYER_CANCEL_CANCEL = new OrderAction("buyer_cancel_cancel", "取消撤单", true, ActionStyle.BLACK_BORDER_BTN, 1);
    public static final OrderAction GO_TO_BUYER_REFUND_CANCEL = new OrderAction("goto_buyer_refund_cancel", "", true, ActionStyle.DEFAULT_LABEL, 1);

    public static final OrderAction SELLER_CANCEL_ACTION = new OrderAction("seller_cancel", "退款给买家", true, ActionStyle.BLACK_BORDER_BTN, 2);
    public static final OrderAction BUYER_CONFIRM_CANCEL = new OrderAction("buyer_confirm_cancel", "同意", true, ActionStyle.ORGANER_BORDER_BTN, 1);

    public static final OrderAction SELLER_CONFIRM_CANCEL = new OrderAction("seller_confirm_cancel", "同意", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    public static final OrderAction SELLER_REJECT_APPLY = new OrderAction("seller_reject_apply", "驳回", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    public static final OrderAction SELLER_REJECT_CANCEL_APPLY_ACTION = new OrderAction("seller_reject_cancel_apply", "驳回撤销", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    /**
     * Clickable, yet it has an empty key and DEFAULT_LABEL style. Its role is 4, while the other
     * SELLER_ constants use 2.
     */
    public static final OrderAction SELLER_REJECT_CANCEl_APPLY_DESC = new OrderAction("", "撤销被驳回", true, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction BUYER_CHECK_CANCEL_REJECTION_REASON = new OrderAction("check_reject_cancel_reason", "查看驳回原因", true, ActionStyle.BLACK_BORDER_BTN, 1);

    public static final OrderAction BUYER_REJECT_APPLY = new OrderAction("buyer_reject_apply", "驳回", true, ActionStyle.ORGANER_BORDER_BTN, 1);
    public static final OrderAction REJECTED_APPLY_OF_CASH = new OrderAction("rejected_apply_of_cash", "已驳回退款", true, ActionStyle.DEFAULT_LABEL, 2);

    public static final OrderAction AGENT_SEE_REJECTED_REFUND_APPLY = new OrderAction("", "已驳回退款", true, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction REJECTED_APPLY_OF_ORDER = new OrderAction("rejected_apply_of_order", "已驳回撤单", true, ActionStyle.DEFAULT_LABEL, 2);
    public static final OrderAction CHECK_REFUND_REJECT_REASON = new OrderAction("check_refund_reject_reason", "查看驳回原因", true, ActionStyle.ORGANER_BORDER_BTN, 1);

    /**
     * 普通动作
     */
    public static final OrderAction COMMENT_ACTION = new OrderAction("comment", "评价", true, ActionStyle.ORGANER_BORDER_BTN, 0);
    public static final OrderAction UN_CLEARED_ACTION = new OrderAction("unclear", "未结算", true, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction AIRLINES = new OrderAction("airlines", "交易客服", true, ActionStyle.ORGANER_BORDER_BTN, 0);

    public static final OrderAction BUYER_CONFIRM_SUCCESS = new OrderAction("buyer_confirm_success", "确认托管", true, ActionStyle.ORGANER_BORDER_BTN, 1);
    public static final OrderAction CHECK_TUOGUANFANG_INFO = new OrderAction("check_tuoguanfang_info", "查看", true, ActionStyle.ORANGE_BG_BTN, 2);
    public static final OrderAction FILL_IN_TUOGUANFANG_INFO = new OrderAction("fill_in_tuoguanfang_info", "填写", true, ActionStyle.ORANGE_BG_BTN, 1);
    /**
     * Carries the same actionUrl as FILL_IN_TUOGUANFANG_INFO and BUYER_UPLOAD_MATERIAL_ACTION;
     * only the differing texts keep the three unequal.
     */
    public static final OrderAction MODIFY_IN_TUOGUANFANG_INFO = new OrderAction("fill_in_tuoguanfang_info", "修改", true, ActionStyle.ORANGE_BG_BTN, 1);
    public static final OrderAction CHECK_TUOGUAN_INFO = new OrderAction("check_tuoguan_info", "查看", true, ActionStyle.ORANGE_BG_BTN, 1);
    public static final OrderAction FILL_IN_TUOGUAN_INFO = new OrderAction("fill_in_tuoguan_info", "填写", true, ActionStyle.ORANGE_BG_BTN, 2);
    public static final OrderAction MODIFY_IN_TUOGUAN_INFO = new OrderAction("fill_in_tuoguan_info", "修改", true, ActionStyle.ORANGE_BG_BTN, 2);
    public static final OrderAction GO_TO_REFUND_DETAIL = new OrderAction("go_to_refund_detail", "", true, ActionStyle.ORGANER_BORDER_BTN, 0);
    public static final OrderAction GO_TO_CANCEL_DETAIL = new OrderAction("go_to_cancel_detail", "", true, ActionStyle.ORGANER_BORDER_BTN, 0);

    public static final OrderAction CHECK_BUYER_CANCEL_REASON = new OrderAction("check_buyer_cancel_reason", "查看", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    public static final OrderAction WAITING_OPPOSITE_TO_FILL = new OrderAction("", "等待对方填写", false, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction BUYER_REVOKE_APPLICATION_ACTION = new OrderAction("buyer_revoke_apply", "申请撤单", true, ActionStyle.BLACK_BORDER_BTN, 1);

    public static final OrderAction ALREADY_CANCELED = new OrderAction("system_canceled", "支付超时，已被撤销", false, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction HANLE_APPLY_OF_REFUND = new OrderAction("handle_apply_of_refund", "处理退款申请", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    public static final OrderAction HANDEL_APPLY_OF_CANCEL = new OrderAction("handle_apply_of_cancel", "处理撤销申请", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    public static final OrderAction BUYER_UPLOAD_MATERIAL_ACTION = new OrderAction("fill_in_tuoguanfang_info", "上传托管信息", true, ActionStyle.ORGANER_BORDER_BTN, 1);
    public static final OrderAction SELLER_WAIT_BUYER_UPLOAD_ACTION = new OrderAction("", "等待对方上传托管信息", false, ActionStyle.DEFAULT_LABEL, 2);
    public static final OrderAction ORDER_SUCCESS = new OrderAction("", "交易成功", false, ActionStyle.DEFAULT_LABEL, 0);//完结
    public static final OrderAction ORDER_FAIL = new OrderAction("", "交易失败", false, ActionStyle.DEFAULT_LABEL, 0);
    public static final OrderAction REFUND_SUCCESS = new OrderAction("", "卖家同意退款", false, ActionStyle.DEFAULT_LABEL, 0);//退款完成
    public static final OrderAction SELLER_DELIVERY = new OrderAction("delivery", "发货", true, ActionStyle.ORGANER_BORDER_BTN, 2);
    public static final OrderAction UPLOAD_PAY_BY_BANK_RECEIPT = new OrderAction("upload_payment_proof", "上传支付凭证", true, ActionStyle.ORGANER_BORDER_BTN, 1);

    /**
     * Clickable with an empty actionUrl, so its key alone cannot tell it apart from the other
     * empty-key entries.
     */
    public static final OrderAction PAY_BY_ALIPAY = new OrderAction("", "支付", true, ActionStyle.ORGANER_BORDER_BTN, 1);

    //验货
    public static final OrderAction AGENT_CHECK = new OrderAction("agent_check", "验货", true, ActionStyle.ORGANER_BORDER_BTN, 4, true, Boolean.TRUE);
    /**
     * Like AGENT_CHECK above, built with the seven-argument constructor. That is the only way the
     * constants here give applicable4Agent a non-null TRUE or FALSE.
     */
    public static final OrderAction BUYER_CHECK = new OrderAction("buyer_check", "验货", true, ActionStyle.ORGANER_BORDER_BTN, 1, true, Boolean.FALSE);
    public static final OrderAction YBQ_CHECK = new OrderAction("ybq_check", "邮币圈 审核支付凭证", true, ActionStyle.ORGANER_BORDER_BTN, 0, false, Boolean.FALSE);
    public static final OrderAction BUYER_WAIT_FOR_AGENT_CHECK = new OrderAction("", "等待代理验货", false, ActionStyle.DEFAULT_LABEL, 1, true, Boolean.TRUE);

    public static final OrderAction SELLER_WAIT_FOR_AGENT_CHECK = new OrderAction("", "等待代理验货", false, ActionStyle.DEFAULT_LABEL, 2, true, Boolean.TRUE);
    public static final OrderAction WAIT_FOR_BUYER_CHECK = new OrderAction("", "等待买家验货", false, ActionStyle.DEFAULT_LABEL, 2, false, Boolean.FALSE);

    public static final OrderAction WAIT_FOR_BUYER_CHECK_AGAIN = new OrderAction("", "等待买家再次验货", false, ActionStyle.DEFAULT_LABEL, 2, false, Boolean.FALSE);
    public static final OrderAction WAIT_FOR_SELLER_CONFIRM_BUYER_CHECK = new OrderAction("", "等待卖家确认", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction SELLER_CONFIRM_BUYER_CHECK = new OrderAction("confirm_buyer_check_result", "处理验货结果", true, ActionStyle.ORGANER_BORDER_BTN, 2);

    public static final OrderAction SELLER_REJECT_BUYER_CHECK = new OrderAction("reject_buyer_check", "驳回", true, ActionStyle.ORGANER_BORDER_BTN, 2);


    /**
     * This constant, SELLER_APPLIED_ARBITRITION and AGENT_SEE_ARBITRATION share an empty key and
     * the same text, so all three are equal. Only operatorRole, 1, 2 or 4, separates them.
     */
    public static final OrderAction BUYER_APPLIED_ARBITRITION = new OrderAction("", "仲裁中", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction SELLER_APPLIED_ARBITRITION = new OrderAction("", "仲裁中", false, ActionStyle.DEFAULT_LABEL, 2);
    public static final OrderAction BUYER_SEE_ARBITRATION = new OrderAction("", "对方已申请仲裁", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction SELLER_SEE_ARBITRATION = new OrderAction("", "对方已申请仲裁", false, ActionStyle.DEFAULT_LABEL, 2);
    public static final OrderAction AGENT_SEE_ARBITRATION = new OrderAction("", "仲裁中", false, ActionStyle.DEFAULT_LABEL, 4);

    public static final OrderAction CHECK_ARBITRATION_RESULT_ACTION = new OrderAction("check_arbitration_result", "查看仲裁结果", true, ActionStyle.ORGANER_BORDER_BTN, 0);
    public static final OrderAction BUYER_APPLY_ARBITRITION_ACTION = new OrderAction("arbitration_apply", "申请仲裁", true, ActionStyle.BLACK_BORDER_BTN, 1);
    /**
     * Equal to BUYER_APPLY_ARBITRITION_ACTION, which has the same key and text but role 1 instead
     * of 2.
     */
    public static final OrderAction SELLER_APPLY_ARBITRATION_ACTION = new OrderAction("arbitration_apply", "申请仲裁", true, ActionStyle.BLACK_BORDER_BTN, 2);

    public static final OrderAction SELLER_WAIT_FOR_BUYER_CONFIRM = new OrderAction("", "等待买家确认", false, ActionStyle.DEFAULT_LABEL, 2);
    public static final OrderAction AGENT_SEE_SELLER_WAIT_FOR_BUYER_CONFIRM = new OrderAction("", "等待买家确认", false, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction BUYER_CONFIRM_DELIVERY = new OrderAction("buyer_confirm_delivery", "确认收货", true, ActionStyle.ORGANER_BORDER_BTN, 1);


    public static final OrderAction AGENT_SEE_BUYER_APPLIED_CANCEL_ACTION = new OrderAction("", "已申请撤单", true, ActionStyle.DEFAULT_LABEL, 4);
    public static final OrderAction BUYER_CANCEL_ACTION = new OrderAction("buyer_cancel_before_paid", "撤单", true, ActionStyle.BLACK_BORDER_BTN, 1);
    /**
     * Clickable although the key is empty. The six-argument constructor sets applicable4Refund to
     * false, as for the two constants after the next one.
     */
    public static final OrderAction FAILED_DUE_BUYER_CANCEL_ACTION = new OrderAction("", "已撤消", true, ActionStyle.DEFAULT_LABEL, 0, false);
    public static final OrderAction BUYER_UPLOADED_PAY_PROOF_ACTION = new OrderAction("", "支付结果待审核", false, ActionStyle.DEFAULT_LABEL, 1);
    public static final OrderAction FAILED_DUE_PRODUCT_CHECK_FAIL = new OrderAction("", "货品不合格，订单失败", true, ActionStyle.DEFAULT_LABEL, 0, false);
    public static final OrderAction YOUBIQUAN_ARBITRATE_ACTION = new OrderAction("youbiquan_arbitrate", "仲裁", true, ActionStyle.DEFAULT_LABEL, 0, false);


    /**
     * Role code of the party the entry is for. The constants use 0, 1, 2 and 4, and every AGENT_
     * constant uses 4.
     */
    private int operatorRole;
    /**
     * Starts true, so constructors without that argument leave it true. Only the six-, seven- and
     * nine-argument constructors or the setter change it.
     */
    private boolean applicable4Refund = true;
    private String actionName;
    private String actionUrl;
    /**
     * Set independently of actionUrl; see CANCEL_BY_SYTEM_ACTION and PAY_BY_ALIPAY.
     */
    private boolean clickable;
    /**
     * Holds one of the ActionStyle codes. Nothing checks the range, so any int is accepted.
     */
    private int style;
    /**
     * Has three states: null when not set, as on every constant built with five or six arguments,
     * otherwise TRUE or FALSE. Callers must handle null before unboxing.
     */
    private Boolean applicable4Agent;
    /**
     * Only the nine-argument constructor or the setters fill this field and cancelStatus, so both
     * stay null on all the constants shown.
     */
    private Integer arbitrationStatus;
    private Integer cancelStatus;

    /**
     * Uses instanceof, so subclass instances can match. Deserialized copies are new objects rather
     * than the constants themselves; they fail an == test against a constant but still pass
     * equals.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof OrderAction) {
            OrderAction action = (OrderAction) o;
                // This object's key and text must both be non-null, since both are dereferenced. A
                // null key or text on the argument just yields false. An instance made by the
                // no-arg constructor needs both set before equals is called on it.
                if (actionUrl.equals(action.getActionUrl())
                && getActionName().equals(action.getActionName())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Combines the same two fields as equals, so equal instances hash alike. A null field counts
     * as 0, and the key's hash is multiplied by 31 before the text's hash is added.
     */
    @Override
    public int hashCode() {
        int result = actionUrl == null ? 0 : actionUrl.hashCode();
        result = 31 * result + (actionName == null ? 0 : actionName.hashCode());
        return result;
    }

    /**
     * Leaves actionUrl and actionName null, style and operatorRole at 0, clickable false and
     * applicable4Refund true. The fields are then filled through the setters.
     */
    public OrderAction() {
    }

    /**
     * Like every constructor, stores the role through setOperatorRole rather than the field
     * directly. applicable4Refund keeps its default of true.
     */
    public OrderAction(String actionUrl, String actionName, boolean clickable, int style, int operatorRole) {
        this.actionName = actionName;
        this.actionUrl = actionUrl;
        this.clickable = clickable;
        this.style = style;
        setOperatorRole(operatorRole);
    }

    /**
     * Adds the refund flag; applicable4Agent stays null.
     */
    public OrderAction(String actionUrl, String actionName, boolean clickable, int style, int operatorRole, boolean applicable4Refund) {
        this.actionName = actionName;
        this.actionUrl = actionUrl;
        this.clickable = clickable;
        this.style = style;
        this.applicable4Refund = applicable4Refund;
        setOperatorRole(operatorRole);
    }

    /**
     * Also sets applicable4Agent, assigned after the role.
     */
    public OrderAction(String actionUrl, String actionName, boolean clickable, int style, int operatorRole, boolean applicable4Refund, Boolean applicable4Agent) {
        this.actionName = actionName;
        this.actionUrl = actionUrl;
        this.clickable = clickable;
        this.style = style;
        this.applicable4Refund = applicable4Refund;
        setOperatorRole(operatorRole);
        this.applicable4Agent = applicable4Agent;
    }

    /**
     * The only constructor that sets arbitrationStatus and cancelStatus; either may be passed as
     * null.
     */
    public OrderAction(String actionUrl, String actionName, boolean clickable, int style, int operatorRole, boolean applicable4Refund, Boolean applicable4Agent, Integer arbitrationStatus, Integer cancelStatus) {
        this.actionName = actionName;
        this.actionUrl = actionUrl;
        this.clickable = clickable;
        this.style = style;
        this.applicable4Refund = applicable4Refund;
        setOperatorRole(operatorRole);
        this.applicable4Agent = applicable4Agent;
        this.arbitrationStatus = arbitrationStatus;
        this.cancelStatus = cancelStatus;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    /**
     * The constants are shared mutable objects, so calling a setter on one changes it for every
     * holder in the running program. Building a new instance with a constructor avoids touching
     * them.
     */
    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Changing actionName or actionUrl on an instance already held in a hash-based collection
     * changes its hash code, so the collection can no longer find it.
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public boolean isClickable() {
        return clickable;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public boolean isApplicable4Refund() {
        return applicable4Refund;
    }

    public void setApplicable4Refund(boolean applicable4Refund) {
        this.applicable4Refund = applicable4Refund;
    }

    public Boolean getApplicable4Agent() {
        return applicable4Agent;
    }

    public void setApplicable4Agent(Boolean applicable4Agent) {
        this.applicable4Agent = applicable4Agent;
    }

    public int getOperatorRole() {
        return operatorRole;
    }

    /**
     * Called by every constructor, so an override in a subclass runs before that subclass's own
     * fields are initialized.
     */
    public void setOperatorRole(int operatorRole) {
        this.operatorRole = operatorRole;
    }

    public Integer getArbitrationStatus() {
        return arbitrationStatus;
    }

    public void setArbitrationStatus(Integer arbitrationStatus) {
        this.arbitrationStatus = arbitrationStatus;
    }

    public Integer getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(Integer cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    /**
     * Plain int codes from 0 to 5 rather than an enum, so the style field is not checked against
     * this list.
     */
    public static final class ActionStyle {
        public static final int DEFAULT_LABEL = 0;
        public static final int ORGANER_BORDER_BTN = 1;
        public static final int ORANGE_BG_BTN = 2;
        public static final int BLACK_BORDER_BTN = 3;
        public static final int ORANGE_LABEL = 4;
        public static final int ICON_BTN = 5;

    }
}
