/*
 * Result of the account check; the server's is_exist string is turned into a boolean.
 */
package com.peltenix.euercenter.net.vos.login;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

public class NumCheckVO implements IHttpVO {
    @SerializedName(value = "is_exist")
    private String isExist;

    /**
     * 是否已经存在
     */
    public boolean isExist() {
        // Only exactly "1" gives true; null or any other value, such as "0", gives false.
        return "1".equals(isExist);
    }

    public void setIsExist(String isExist) {
        this.isExist = isExist;
    }
}
