/*
 * Supplies the selector's two tabs, video first and image second, which are built once in the
 * constructor and returned by getItem. Every setter passes its value to both fragments, so they
 * share data, listeners and the selection.
 */
package com.peltenix.efilmeditcore.selector;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peltenix.efilmeditcore.data.MediaSet;
import com.peltenix.efilmeditcore.data.Photo;

import java.util.ArrayList;
import java.util.List;

public class SectorPagerAdapter extends FragmentPagerAdapter {

  private List<EBasePhotoSectorFragment> fragments;

  public SectorPagerAdapter(FragmentManager fm) {
    super(fm);
    createFragments();
  }

  private void createFragments() {
    fragments = new ArrayList<>();
    fragments.add(new EMediaSelectorFragment());
    fragments.add(new EPhotoSelectorFragment());
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  @Override
  public CharSequence getPageTitle(int position) {
    return fragments.get(position).getTabTitle();
  }

  @Override
  public Fragment getItem(int i) {
    // Returns the prebuilt instance, so listeners set before the page exists are already on it.
    return fragments.get(i);
  }

  public void setData(MediaSet data) {
    // Each fragment filters the set by its own media type, and a fragment that has no view yet
    // ignores it.
    for (int i = 0; i < fragments.size(); i++) {
      fragments.get(i).setMediaData(data);
    }
  }

  public void setSelectListener(EBasePhotoSectorFragment.SelectCallback listener) {
    for (int i = 0; i < fragments.size(); i++) {
      fragments.get(i).setSelectListener(listener);
    }
  }

  public void setPhotoListener(EBasePhotoSectorFragment.PhotoClickListener photoListener) {
    for (int i = 0; i < fragments.size(); i++) {
      fragments.get(i).setPhotoListener(photoListener);
    }
  }

  public void setSelectedPhotos(List<Photo> photoList) {
    for (int i = 0; i < fragments.size(); i++) {
      fragments.get(i).setSelectedPhotos(photoList);
    }
  }
}
