package com.velnorel.trade.model;

import java.io.Serializable;

public class BisAccount implements Serializable {

    private static final long serialVersionUID = 66798234507269103L;

    private int exchangeId;
    private String account;

    public BisAccount(int exchangeId, String account) {
        this.exchangeId = exchangeId;
        this.account = account;
    }

    /**
     * Two accounts are equal when both the exchange and the account name match; this is the key of
     * the per-account maps in the trade session.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BisAccount)) {
            return false;
        }
        BisAccount other = (BisAccount) o;
        return exchangeId == other.exchangeId
                && (account == null ? other.account == null : account.equals(other.account));
    }

    @Override
    public int hashCode() {
        return 31 * exchangeId + (account == null ? 0 : account.hashCode());
    }

    public int getExchangeId() {
        return exchangeId;
    }

    public void setExchangeId(int exchangeId) {
        this.exchangeId = exchangeId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }
}
