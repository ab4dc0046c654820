package app.priradex.common;

/**
 * 选择交易类型(求购, 出售)后的回调
 */
public interface OnChartControlListener {
    /**
     * @param type TradeType.BUY 或 TradeType.SELL
     */
    void onTypeSelected(int type);
}
