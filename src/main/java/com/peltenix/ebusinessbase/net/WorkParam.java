/*
 * Shared Gson request body for work endpoints: single-work calls set worksId, while deletion sets
 * worksIds to a comma-joined string, and an unset field stays null.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

/**
 * 作品参数
 */

public class WorkParam implements IHttpVO {

    @SerializedName("works_id")
    private String worksId;

    @SerializedName("works_ids")
    private String worksIds;

    public String getWorksId() {
        return worksId;
    }

    public String getWorksIds() {
        return worksIds;
    }

    public void setWorksId(String worksId) {
        this.worksId = worksId;
    }

    public void setWorksIds(String worksIds) {
        this.worksIds = worksIds;
    }
}
