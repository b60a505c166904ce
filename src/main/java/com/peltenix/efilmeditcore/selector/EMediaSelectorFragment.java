/*
 * Video tab of the selector: it keeps only photos whose type contains video and reports preview
 * taps to the select callback tagged video.
 */
package com.peltenix.efilmeditcore.selector;

import com.peltenix.efilmeditcore.data.MediaSet;

public class EMediaSelectorFragment extends EBasePhotoSectorFragment {

  @Override
  protected void onItemSelected(int position, MediaSet selectSet) {
    if(selectListener != null){
      selectListener.onSelectMedia(position, selectSet, "video");
    }
  }

  @Override
  protected String getMediaType() {
    return "video";
  }

  @Override
  public String getTabTitle() {
    return "视频";
  }
}
