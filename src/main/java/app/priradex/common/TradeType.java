package app.priradex.common;

/**
 * 交易类型
 */
public interface TradeType {
    /**
     * 求购
     */
    int BUY = 10;
    /**
     * 出售
     */
    int SELL = 11;
}
