/*
 * Serializable holder that pairs a FundInfoVo with a list of BizOpenPositionVo entries. Both start
 * null and are set through the setters, and the getters return the stored references as they are.
 */
package com.velnorel.trade.model;

import com.zx.datamodels.trade.common.vo.FundInfoVo;

import java.io.Serializable;
import java.util.List;

public class BizFundFacadeVo implements Serializable {

    private static final long serialVersionUID = 792427954332542090L;

    private FundInfoVo fundInfoVo;
    private List<BizOpenPositionVo> openPositionVos;

    public FundInfoVo getFundInfoVo() {
        return fundInfoVo;
    }

    public void setFundInfoVo(FundInfoVo fundInfoVo) {
        this.fundInfoVo = fundInfoVo;
    }

    public List<BizOpenPositionVo> getOpenPositionVos() {
        return openPositionVos;
    }

    public void setOpenPositionVos(List<BizOpenPositionVo> openPositionVos) {
        this.openPositionVos = openPositionVos;
    }
}
