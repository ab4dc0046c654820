/*
 * Request to cancel a bank-securities transfer by its serial number. After the parent checks pass
 * isEmpty, it requires serialNoT.
 */
package com.zx.datamodels.trade.request;

/**
 * 撤销银证转帐申报
 */
public class InbankApplyCancelRequest extends TradeRequest {

	private static final long serialVersionUID = 386122102664271811L;

	private String serialNoT; //     流水号

	@Override
	public String validate() {
		String result = super.validate();
		if (this.isEmpty(result)) {
			if (this.isEmpty(serialNoT)) {
				result = "未指定流水号";
			}
		}
		return result;
	}

	public String getSerialNoT() {
		return serialNoT;
	}

	public void setSerialNoT(String serialNoT) {
		this.serialNoT = serialNoT;
	}


}
