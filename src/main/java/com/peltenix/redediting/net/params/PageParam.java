/*
 * Holds a page number and page size as request parameters; newInstance only calls the constructor,
 * and neither field has a getter.
 */
package com.peltenix.redediting.net.params;

import com.peltenix.eframework.net.IHttpVO;

// 页码参数
public class PageParam implements IHttpVO {
    // 当前页码
    private int page;
    // 每页size
    private int pageSize;

    public PageParam(int page, int pageSize) {
        this.page = page;
        this.pageSize = pageSize;
    }

    public static PageParam newInstance(int page, int pageSize) {
        return new PageParam(page, pageSize);
    }
}
