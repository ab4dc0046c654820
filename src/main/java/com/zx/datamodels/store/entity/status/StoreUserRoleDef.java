/*
 * Holds fixed int role codes 0 through 4 as constants in a final class with no other members.
 */
package com.zx.datamodels.store.entity.status;

public final class StoreUserRoleDef {

    public static final int ANY_ONE = 0;
    public static final int BUYER = 1;
    public static final int SELLER = 2;
    public static final int YOUBIQUAN = 3;
    public static final int AGENT = 4;


}
