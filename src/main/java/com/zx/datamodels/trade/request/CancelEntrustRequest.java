/*
 * Request to cancel an order by its entrustNo. validate runs the parent checks first and checks
 * entrustNo only when the parent result passes isEmpty.
 */
package com.zx.datamodels.trade.request;

public class CancelEntrustRequest extends TradeRequest {

	private static final long serialVersionUID = -3234380013093759136L;

	private String entrustNo;

	@Override
	public String validate() {
		String result = super.validate();
		if (this.isEmpty(result)) {
			if (this.isEmpty(entrustNo)) {
				result = "委托编号不能为空";
			}
		}

		return result;
	}

	public String getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(String entrustNo) {
		this.entrustNo = entrustNo;
	}
}
