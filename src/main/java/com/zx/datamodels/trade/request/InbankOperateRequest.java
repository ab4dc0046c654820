/*
 * Transfer request carrying a fund password, bank code, currency, direction and amount. validate
 * checks only the amount and then the direction. The other fields pass through unchecked.
 */
package com.zx.datamodels.trade.request;

/**
 * 转帐申报
 */
public class InbankOperateRequest extends TradeRequest {

	private static final long serialVersionUID = -1391586001142099610L;

	private String fundPassword ; // 资金密码
	private String bankNo ; // 	银行代码
	private String moneyType; //币种
	private String transferDirection;//         转帐方向
	private double occurBalance; // 发生金额

	@Override
	public String validate() {
		String result = super.validate();
		if(this.isEmpty(result)){
			// Zero and negative amounts stop here: 0.0 is rejected, while 0.01 goes on to the
			// direction check.
			if(occurBalance <=0){
				
				result =  "转账金额必须大于0";
			}else{
				
				// The direction check's return value becomes the whole result, so whatever
				// TradeMsgUtils returns for a valid direction is what the caller sees.
				result = TradeMsgUtils.checkTransferDirection(transferDirection);
			}
		}
		return result;
	}

	public String getFundPassword() {
		return fundPassword;
	}

	public void setFundPassword(String fundPassword) {
		this.fundPassword = fundPassword;
	}

	public String getBankNo() {
		return bankNo;
	}

	public void setBankNo(String bankNo) {
		this.bankNo = bankNo;
	}

	public String getMoneyType() {
		return moneyType;
	}

	public void setMoneyType(String moneyType) {
		this.moneyType = moneyType;
	}

	public String getTransferDirection() {
		return transferDirection;
	}

	public void setTransferDirection(String transferDirection) {
		this.transferDirection = transferDirection;
	}

	public double getOccurBalance() {
		return occurBalance;
	}

	public void setOccurBalance(double occurBalance) {
		this.occurBalance = occurBalance;
	}
	
}
