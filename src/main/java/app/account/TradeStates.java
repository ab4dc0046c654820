package app.account;

/**
 * 交易状态
 */
public interface TradeStates {
	// 默认
	int	STATE_DEFAULT = 0;
	// 活跃
	int	STATE_ACTIVE = 1;
	// 静默
	int	STATE_INACTIVE = 2;

	// 买入
	int TYPE_BUY = 1;
	// 卖出
	int TYPE_SELL = 2;
}
