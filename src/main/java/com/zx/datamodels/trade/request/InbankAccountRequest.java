/*
 * Request for bank-related operations, covering transfers and balance queries. validate runs the
 * parent checks, then requires bankAccount and password, and finally requires transType to be one
 * of four fixed codes. bankNo, moneyType and occurBalance are carried but never checked, so a
 * query can leave occurBalance at 0.0.
 */
package com.zx.datamodels.trade.request;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 银行相关业务请求
 */
public class InbankAccountRequest extends TradeRequest {

	private static final long serialVersionUID = -4568444248112164149L;

	private String bankAccount;

	private String password; // 密码
	private String bankNo; // 银行代码
	private String moneyType; // 币种

	private double occurBalance; // 发生金额（查询时不用传）

	private String transType; // 转账方向01-银行转存       02-银行转取       03-查证券余额       04-查银行余额

	/**
	 * Shared by every instance and filled once by the static block, which then replaces it with an
	 * unmodifiable view.
	 */
	private static Set<String> transTypes = null;

	static{
		transTypes = new HashSet<String>();
		
		transTypes.add("01"); transTypes.add("02"); 
		transTypes.add("03"); transTypes.add("04"); 
		
		transTypes =  Collections.unmodifiableSet(transTypes);
	}

	@Override
	public String validate()
	{
		String result = super.validate();
		if (this.isEmpty(result))
		{
			// Checks run in order and stop at the first failure, so a request missing both
			// bankAccount and password reports only the bank account message.
			if (this.isEmpty(bankAccount))
			{

				result = "银行账户不能为空";
			}
			else if (this.isEmpty(password))
			{

				result = "密码不能为空";
			}
			else if (!transTypes.contains(transType))
			{
				// contains matches exact strings: "1" is rejected although "01" is accepted, and a
				// null transType is not in the set, so it gets this message too.
				result = "不合法的交易类型 01-银行转存，02-银行转取，03-查证券余额，04-查银行余额";
			}

		}
		return result;
	}

	public String getBankAccount() {
		return bankAccount;
	}

	public void setBankAccount(String bankAccount) {
		this.bankAccount = bankAccount;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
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

	public double getOccurBalance() {
		return occurBalance;
	}

	public void setOccurBalance(double occurBalance) {
		this.occurBalance = occurBalance;
	}

	public String getTransType() {
		return transType;
	}

	public void setTransType(String transType) {
		this.transType = transType;
	}
	

}
