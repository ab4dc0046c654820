/*
 * Checks whether a merchant may publish a sell or buy listing, returning a message for the user or
 * null when allowed. The request's sale flag picks the direction, and method 2 versus any other
 * value picks which approval state must equal 5.
 */
package com.zx.datamodels.utils;

import com.zx.datamodels.store.entity.Merchant;
import com.zx.datamodels.store.query.MerchantRequest;

public class MerchantValidation {
	
	public static String validateMerchant(Merchant merchant, MerchantRequest request,int method){
		// A null flag counts as a buy request.
		if (Boolean.TRUE.equals(request.getSaleBuyFlag())){//出售
			switch(method){
			// Passes when either ixdaFenState or sgBuyerState equals 5.
			case 2:
				//现货商
				if (merchant == null || (merchant.getIxdaFenState() == null && merchant.getSgBuyerState() == null) ||
						!(Byte.valueOf((byte) 5).equals(merchant.getIxdaFenState()) || Byte.valueOf((byte) 5).equals(merchant.getSgBuyerState()))) {
					return "对不起，您不是现货商或者申请审核未完成，请在 我的-现货 申请成为现货商";
				}				
				break;
			// Any method other than 2 requires hostStockState to be 5.
			default:
				//包托商
				if (merchant == null || merchant.getHostStockState() == null ||
						!merchant.getHostStockState().equals((byte) 5)) {
					return "对不起，您不是包托商或者申请审核未完成，请在 我的-包托 申请成为包托商";
				}
				break;
			}				
		} else{//求购
			switch(method){
			case 2:
				//现货商/采购商
				if (merchant == null || (merchant.getIxdaFenState() == null && merchant.getSgBuyerState() == null) ||
						!(Byte.valueOf((byte) 5).equals(merchant.getIxdaFenState()) || Byte.valueOf((byte) 5).equals(merchant.getSgBuyerState()))) {
					return "对不起，您还不具有发布求购的资格，请申请后再尝试";
				}
				break;
			// Any method other than 2 requires buyerState to be 5.
			default:
				//买方
				if (merchant == null || merchant.getBuyerState() == null ||
						!merchant.getBuyerState().equals((byte) 5)) {
					return "对不起，您还不具有发布求购的资格，请申请后再尝试";
				}
				break;
			}
		}
		
		return null;
	}
	
}
