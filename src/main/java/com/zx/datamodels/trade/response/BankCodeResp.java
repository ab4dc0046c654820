/*
 * Holds the bank-account rows returned by the trading system and converts them to view objects.
 * Each Data entry maps to one BankCodeVo, in list order. The bank name is passed through
 * ParseUtils.transBankName and every other field is copied as-is.
 */
package com.zx.datamodels.trade.response;

import com.zx.datamodels.trade.common.vo.BankCodeVo;
import com.zx.datamodels.utils.ParseUtils;

import java.util.ArrayList;
import java.util.List;

public class BankCodeResp extends HSResponse {
	private static final long serialVersionUID = -858910557460393894L;
	
	/**
	 * Starts as an empty list, so toVos on a fresh response returns an empty list. After
	 * setData(null), toVos would throw because it reads the list size.
	 */
	private List<Data> data = new ArrayList<Data>();

	/**
	 * Output size and order match data exactly; no rows are filtered out.
	 */
	public List<BankCodeVo> toVos() {
		List<BankCodeVo> vos = new ArrayList<BankCodeVo>(this.data.size());
		for (Data d : this.data) {
			BankCodeVo vo = new BankCodeVo();
			vo.setBankName(ParseUtils.transBankName(d.getBank_name()));
			vo.setBankNo(d.getBank_no());
			vo.setMoneyType(d.getMoney_type());
			vo.setBankAccount(d.getBank_account());
			vo.setBkaccountStatus(d.getBkaccount_status());
			vo.setBkaccountRights(d.getBkaccount_rights());
			vo.setBankPasswordRequire(d.getBank_password_require());
			vos.add(vo);
		}
		return vos;
	}
	
	public List<Data> getData() {
		return data;
	}

	public void setData(List<Data> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing BankCodeResp. Its
	 * snake_case getters are what toVos reads.
	 */
	public class Data extends ErrorInfoResp {
		private String bank_name;
		private String bank_no;
		private String money_type;
		private String bank_account;
		private String bkaccount_status;
		private String bkaccount_rights;
		private String bank_password_require;
		
		public String getBank_name() {
			return bank_name;
		}
		
		public void setBank_name(String bank_name) {
			this.bank_name = bank_name;
		}
		
		public String getBank_no() {
			return bank_no;
		}
		
		public void setBank_no(String bank_no) {
			this.bank_no = bank_no;
		}
		
		public String getMoney_type() {
			return money_type;
		}
		
		public void setMoney_type(String money_type) {
			this.money_type = money_type;
		}
		
		public String getBank_account() {
			return bank_account;
		}
		
		public void setBank_account(String bank_account) {
			this.bank_account = bank_account;
		}
		
		public String getBkaccount_status() {
			return bkaccount_status;
		}
		
		public void setBkaccount_status(String bkaccount_status) {
			this.bkaccount_status = bkaccount_status;
		}
		
		public String getBkaccount_rights() {
			return bkaccount_rights;
		}
		
		public void setBkaccount_rights(String bkaccount_rights) {
			this.bkaccount_rights = bkaccount_rights;
		}
		
		public String getBank_password_require() {
			return bank_password_require;
		}
		
		public void setBank_password_require(String bank_password_require) {
			this.bank_password_require = bank_password_require;
		}
	}
	
}
