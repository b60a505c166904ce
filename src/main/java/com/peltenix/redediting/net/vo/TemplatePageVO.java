/*
 * One page of templates: a list of TemplateVO items and an int total.
 * TemplateFragment.showTemplates reads only the list and treats a null or empty one as no results.
 */
package com.peltenix.redediting.net.vo;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.eframework.net.IHttpVO;

import java.util.List;

// 模板分页数据
public class TemplatePageVO implements IHttpVO {
    private List<TemplateVO> list;
    private int total;

    public List<TemplateVO> getList() {
        return list;
    }

    public int getTotal() {
        return total;
    }

    public void setList(List<TemplateVO> list) {
        this.list = list;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
