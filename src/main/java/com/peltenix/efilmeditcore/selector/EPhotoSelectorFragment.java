/*
 * Image tab of the selector: it keeps only photos whose type contains image, reports preview taps
 * to the select callback tagged image, and passes media data straight to the base class.
 */
package com.peltenix.efilmeditcore.selector;

import com.peltenix.efilmeditcore.data.MediaSet;

public class EPhotoSelectorFragment extends EBasePhotoSectorFragment {

  @Override
  protected void onItemSelected(int position, MediaSet selectSet) {
    if(selectListener != null){
      selectListener.onSelectMedia(position, selectSet, "image");
    }
  }

  @Override
  public void setMediaData(MediaSet data) {
    super.setMediaData(data);
  }

  @Override
  protected String getMediaType() {
    return "image";
  }

  @Override
  public String getTabTitle() {
    return "图片";
  }
}
