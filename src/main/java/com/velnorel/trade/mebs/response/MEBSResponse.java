/*
 * Common status contract for the MEBS reply classes: each exposes a return code and a message
 * taken from its bound result.
 */
package com.velnorel.trade.mebs.response;

/**
 * MEBS响应共用接口
 */
public interface MEBSResponse {

    Long getRetCode();

    String getMessage();

}
