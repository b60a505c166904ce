/*
 * One page of works: a list of MyWorkVO items plus an int total, exposed through plain getters and
 * setters without checks.
 */
package com.peltenix.redediting.net.vo;

import com.peltenix.eframework.net.IHttpVO;

import java.util.List;

public class MyWorkPageVO implements IHttpVO {
    private List<MyWorkVO> list;
    private int total;

    public List<MyWorkVO> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<MyWorkVO> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
