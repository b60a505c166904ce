package com.peltenix.redediting.net.params;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

// 模板列表参数
public class TemplateParam implements IHttpVO {
    /**
     * Boxed so an unset category stays null and is left out of the request; getCategoryId gives 0
     * for it.
     */
    @SerializedName("cate_id")
    // 类型ID
    private Integer categoryId;

    public int getCategoryId() {
        return categoryId == null ? 0 : categoryId;
    }

    public void setCategoryId(int categoryId) {
        // Zero or negative ids are ignored and keep the previous value.
        if (categoryId <= 0) {
            return;
        }
        this.categoryId = categoryId;
    }
}
