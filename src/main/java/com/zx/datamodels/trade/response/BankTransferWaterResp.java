/*
 * Turns the bank-transfer history rows from the trading system into view objects for display.
 * toVos copies each row's fields, parsing amounts and times into numbers. It marks each record as
 * succeeded, pending or failed from several status fields. It then sorts newest first and keeps at
 * most 200 records.
 */
package com.zx.datamodels.trade.response;

import com.zx.datamodels.trade.common.vo.BankTransferWaterVo;
import com.zx.datamodels.trade.request.TradeMsgUtils;
import com.zx.datamodels.utils.ParseUtils;
import com.zx.datamodels.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BankTransferWaterResp extends HSResponse {
	private static final long serialVersionUID = -240639454855383026L;
	/**
	 * Empty by default, so toVos on a fresh response returns an empty list.
	 */
	private List<Data> data = new ArrayList<Data>();
	
	/**
	 * The result is a subList view of the sorted list, not a separate copy.
	 */
	public List<BankTransferWaterVo> toVos() {
		List<BankTransferWaterVo> vos = new ArrayList<BankTransferWaterVo>(data.size());
		for (Data d : this.data) {
			BankTransferWaterVo vo = new BankTransferWaterVo();
			vo.setBranchNo(d.getBranch_no());
			vo.setFundAccount(d.getFund_account());
			vo.setBankNo(d.getBank_no());
			vo.setBankName(ParseUtils.transBankName(d.getBank_name()));
			vo.setEntrustNo(d.getEntrust_no());
			vo.setBusinessType(d.getBusiness_type());
			// Known transfer names become short in/out labels; any other name is kept as sent.
			vo.setBusinessName(TradeMsgUtils.getTransType(d.getTrans_name()));
			vo.setSourceFlag(d.getSource_flag());
			vo.setMoneyType(d.getMoney_type());
			vo.setMoneyName(d.getMoney_name());
			vo.setOccurBalance(ParseUtils.safeParseDouble(d.getOccur_balance()));
			vo.setEntrustStatus(d.getEntrust_status());
			vo.setEntrustName(d.getEntrust_name());
			vo.setTradeDate(ParseUtils.safeParseInt(d.getInit_date()));
			vo.setEntrustTime(ParseUtils.safeParseInt(d.getEntrust_time()));
			// A record counts as successful if any one of four markers holds: bank_error_info is
			// exactly one of two success strings, trans_status equals the success text, or
			// error_no is "0". Only when none holds is it treated as pending or failed.
			if (!"[000000]SUCCESS".equals(d.getBank_error_info()) && !"交易成功".equals(d.getBank_error_info()) && !"成功".equals(d.getTrans_status()) && !"0".equals(d.getError_no())) {
				// With no bank message the transfer is shown as pending, and errorInfo is cleared
				// rather than left null.
				if (StringUtils.isBlank(d.getBank_error_info())) {
					vo.setErrorInfo("");
					vo.setMsg("等待银行确认");
				} else {
					String errInfo = d.getBank_error_info();
					if (errInfo != null) {
						// Drops the bracketed code up to the first "]" when text follows it. For
						// example "[E01]ABC" has posi 4 and length 8, so it becomes "[失败]ABC".
						// "[E01]" alone has length 5, which is not greater than 5, so it keeps the
						// full text after the prefix. The failure branch sets no msg.
						int posi = errInfo.indexOf("]");
						if (posi >= 0 && errInfo.length() > posi + 1) {
							vo.setErrorInfo("[失败]" + errInfo.substring(posi + 1));
						} else {
							vo.setErrorInfo("[失败]" + errInfo);
						}
					} else {
						vo.setErrorInfo("[失败]");
					}
				}
			} else {
				vo.setErrorInfo("");
				vo.setMsg("成功");
			}
			vos.add(vo);
		}
		// newest first: by trade date, then by entrust time
		Collections.sort(vos, new Comparator(){
			@Override
			public int compare(Object o1, Object o2) {
				return compareByTradeDateAndTime((BankTransferWaterVo)o1, (BankTransferWaterVo)o2);
			}
			
			public int compareByTradeDateAndTime(BankTransferWaterVo pv1,
					BankTransferWaterVo pv2) {
				// The initial -1 is always overwritten. A later trade date sorts first. On equal
				// dates, the later entrust time sorts first; for example (5, 930) precedes (5,
				// 900). Equal date and time give 0.
				int cmp = -1;
				if (pv1.getTradeDate() > pv2.getTradeDate()) {
					cmp = -1;
				} else if (pv1.getTradeDate() < pv2.getTradeDate()) {
					cmp = 1;
				} else {
					if (pv1.getEntrustTime() > pv2.getEntrustTime()) {
						cmp = -1;
					} else if (pv1.getEntrustTime() < pv2.getEntrustTime()) {
						cmp = 1;
					} else {
						cmp = 0;
					}
				}
				return cmp;
			}
			
		});
		// Sorting must happen before truncation so that the 200 kept are the newest; fewer rows
		// are returned whole.
		return vos.subList(0, Math.min(200, vos.size()));
	}
	
	public void setData(List<Data> data) {
		this.data = data;
	}

	/**
	 * Non-static inner class, so each instance is tied to an enclosing response. Its snake_case
	 * getters are what toVos reads.
	 */
	public class Data {
		private String branch_no;
		private String fund_account;
		private String bank_no;
		private String bank_name;
		private String entrust_no;
		private String business_type;
		private String trans_name;
		private String source_flag;
		private String money_type;
		private String money_name;
		private String occur_balance;
		private String entrust_status;
		private String entrust_name;
		
		private String cancel_info;
		private String init_date;
		private String entrust_time;
		
		private String bank_error_info;
		private String error_no;
		private String error_info;
		private String trans_status;
		
		public String getBranch_no() {
			return branch_no;
		}
		
		public void setBranch_no(String branch_no) {
			this.branch_no = branch_no;
		}
		
		public String getFund_account() {
			return fund_account;
		}
		
		public void setFund_account(String fund_account) {
			this.fund_account = fund_account;
		}
		
		public String getBank_no() {
			return bank_no;
		}
		
		public void setBank_no(String bank_no) {
			this.bank_no = bank_no;
		}
		
		public String getBank_name() {
			return bank_name;
		}
		
		public void setBank_name(String bank_name) {
			this.bank_name = bank_name;
		}
		
		public String getEntrust_no() {
			return entrust_no;
		}
		
		public void setEntrust_no(String entrust_no) {
			this.entrust_no = entrust_no;
		}
		
		public String getBusiness_type() {
			return business_type;
		}
		
		public void setBusiness_type(String business_type) {
			this.business_type = business_type;
		}
		
		public String getTrans_name() {
			return trans_name;
		}
		
		public void setTrans_name(String trans_name) {
			this.trans_name = trans_name;
		}
		
		public String getSource_flag() {
			return source_flag;
		}
		
		public void setSource_flag(String source_flag) {
			this.source_flag = source_flag;
		}
		
		public String getMoney_type() {
			return money_type;
		}
		
		public void setMoney_type(String money_type) {
			this.money_type = money_type;
		}
		
		public String getMoney_name() {
			return money_name;
		}
		
		public void setMoney_name(String money_name) {
			this.money_name = money_name;
		}
		
		public String getOccur_balance() {
			return occur_balance;
		}
		
		public void setOccur_balance(String occur_balance) {
			this.occur_balance = occur_balance;
		}
		
		public String getInit_date() {
			return init_date;
		}
		
		public void setInit_date(String init_date) {
			this.init_date = init_date;
		}
		
		public String getEntrust_time() {
			return entrust_time;
		}
		
		public void setEntrust_time(String entrust_time) {
			this.entrust_time = entrust_time;
		}
		
		public String getEntrust_status() {
			return entrust_status;
		}
		
		public void setEntrust_status(String entrust_status) {
			this.entrust_status = entrust_status;
		}
		
		public String getEntrust_name() {
			return entrust_name;
		}
		
		public void setEntrust_name(String entrust_name) {
			this.entrust_name = entrust_name;
		}
		
		public String getCancel_info() {
			return cancel_info;
		}
		
		public void setCancel_info(String cancel_info) {
			this.cancel_info = cancel_info;
		}
		
		public String getBank_error_info() {
			return bank_error_info;
		}
		
		public void setBank_error_info(String bank_error_info) {
			this.bank_error_info = bank_error_info;
		}
		
		public String getError_no() {
			return error_no;
		}
		
		public void setError_no(String error_no) {
			this.error_no = error_no;
		}

		public String getError_info() {
			return error_info;
		}

		public void setError_info(String error_info) {
			this.error_info = error_info;
		}
		
		public String getTrans_status() {
			return trans_status;
		}

		public void setTrans_status(String trans_status) {
			this.trans_status = trans_status;
		}
	}
	

}
