package app.account;

/**
 * 交易通道标识
 */

public interface TradeChannels {
    // 券商APP
	public static final String CHANNEL_APP = "app";
    // 直连环境
	public static final String CHANNEL_DIRECT = "direct";
    // 普通客户端
	public static final String CHANNEL_CLIENT = "client";
}
