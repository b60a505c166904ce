/*
 * Request body for renaming one work, serialized by Gson under the title and works_id keys.
 */
package com.peltenix.ebusinessbase.net;

import com.peltenix.eframework.net.IHttpVO;
import com.google.gson.annotations.SerializedName;

/**
 * 作品重命名参数
 */
public class RenameWorkParam implements IHttpVO {

    @SerializedName("title")
    public String title;
    @SerializedName("works_id")
    public String worksId;
}
