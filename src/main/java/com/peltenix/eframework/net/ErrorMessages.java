/*
 * Static lookup from the error codes RetrofitCallback builds to the user-facing Chinese text shown
 * for them.
 */
package com.peltenix.eframework.net;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {

    private static Map<String, String> messages = new HashMap<>(16);

    static {
        messages.put("LOAD_FAILRE", "数据加载失败，请重试");
        messages.put("NETWORK_UNAVAIABLE", "网络有问题哦，请重试");
        messages.put("ACCOUNT_TOKEN_EXPIRE", "账号token过期 请重新登录");
        messages.put("BLACK_LIST", "黑名单");
    }

    /**
     * Returns null for any code not put in the map, such as a server code like "401".
     */
    public static String getMessage(String code) {
        return messages.get(code);
    }
}
