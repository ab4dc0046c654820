/*
 * Maps error numbers from the HS trading interface to this system's codes, and rewrites one known
 * message into a friendlier one. Anything not matched passes through unchanged.
 */
package com.zx.datamodels.utils;

import java.util.HashMap;
import java.util.Map;

public class HSTradeUtils {
    /**
     * Both listed error numbers map to the same code, "101".
     */
    private static final Map<String, String> codeMap;

    static {
        codeMap = new HashMap<>();

        codeMap.put("-1013", "101");
        codeMap.put("-201", "101");
    }

    /**
     * HS错误码转换，无对应时原样返回
     */
    public static String hsErrorNoToYbqCode(String errorNo) {

        if (codeMap.containsKey(errorNo)) {
            return codeMap.get(errorNo);
        } else {
            return errorNo;
        }
    }

    /**
     * 美化消息
     */
    public static String beautifyMsg(String origMsg) {
        // A null message passes through; a message starting with that prefix is replaced whole.
        if (origMsg != null && origMsg.startsWith("身份不合法")) {
            return "身份失效，请尝试重新登录";
        } else {
            return origMsg;
        }
    }
}
