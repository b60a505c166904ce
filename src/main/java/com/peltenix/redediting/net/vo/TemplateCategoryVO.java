/*
 * Holds the list returned by the template category request, in which each entry has an id and a
 * title. The list can be null, which TemplatePresenter checks for.
 */
package com.peltenix.redediting.net.vo;

import com.peltenix.eframework.net.IHttpVO;

import java.util.List;

// 模板分类数据
public class TemplateCategoryVO implements IHttpVO {
    private List<CategoryVO> list;

    public List<CategoryVO> getList() {
        return list;
    }

    // 一个分类
    public static class CategoryVO implements IHttpVO {
        private int id;
        private String title;

        public int getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }
    }
}
