/*
 * Event object that wraps the CheckUserPasswdVo of a trade login. TradeLoginActivity posts it
 * sticky on each successful login, even when the response data is null.
 */
package com.velnorel.trade.model.eventBus;

import com.zx.datamodels.trade.common.vo.CheckUserPasswdVo;

public class TradeAccountEvent {

    private CheckUserPasswdVo account;

    public TradeAccountEvent(CheckUserPasswdVo account){
        this.account = account;
    }

    public CheckUserPasswdVo getAccount() {
        return account;
    }

    public void setAccount(CheckUserPasswdVo account) {
        this.account = account;
    }


}
