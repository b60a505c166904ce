/*
 * Reuses the resource selector in two launch modes chosen by the launch_for extra. With 1 it
 * replaces one slot: a tap on a photo returns the photo's path, duration and type along with the
 * slot id, then closes the screen, and the selected strip is hidden. With any other value it
 * receives a list of shots and selects the first. It then shows the shots in the selected strip
 * and returns the filled photo list when that view asks for it.
 */
package com.peltenix.efilmeditcore.selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.views.ResSelectedView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReplaceResActivity extends ResSelectActivity {

  public static void startForSlot(Activity activity, long slotId) {
    Intent intent = new Intent(activity, ReplaceResActivity.class);
    intent.putExtra(KEY_SLOT_ID, slotId);
    intent.putExtra("launch_for", 1);
    activity.startActivityForResult(intent, 9876);
  }

  public static void startForTemplate(Context context, int launchFor,TemplateVO templateVO, List<NvsTemplateVO.ShotInfo> shotInfoList) {
    Intent intent = new Intent(context, ReplaceResActivity.class);
    intent.putExtra("template_model_data", templateVO);
    intent.putExtra("launch_for", launchFor);
    // The list must be serializable at runtime, since it is cast to Serializable. A context that
    // is not an Activity starts the screen with no result.
    intent.putExtra(KEY_DATA_LIST, (Serializable) shotInfoList);
    if (context instanceof Activity) {
      ((Activity) context).startActivityForResult(intent, 9879);
    } else {
      context.startActivity(intent);
    }
  }

  private int launchFor;
  private long slotId;
  private List<NvsTemplateVO.ShotInfo> shotInfos;

  @Override
  protected void readIntentArgs() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    // A missing launch_for falls back to 1, the single-slot mode.
    launchFor = intent.getIntExtra("launch_for", 1);
    if (launchFor == 1) {
      slotId = intent.getLongExtra(ResSelectActivity.KEY_SLOT_ID, -1);
    } else {

      Serializable serializableExtra = intent.getSerializableExtra(ResSelectActivity.KEY_DATA_LIST);
      if (serializableExtra != null) {
        shotInfos = (List<NvsTemplateVO.ShotInfo>) serializableExtra;
        selectFirstShot();
      }
    }
    super.readIntentArgs();
  }

  private void selectFirstShot() {
    if (shotInfos == null) {
      return;
    }

    // Only index 0 matches slotId here: with three shots the flags become true, false, false.
    slotId = 0;
    for (int i = 0; i < shotInfos.size(); i++) {
      NvsTemplateVO.ShotInfo shotInfo = shotInfos.get(i);
      if (i == slotId) {
        shotInfo.selected = true;
      } else {
        shotInfo.selected = false;
      }
    }
  }

  @Override
  protected void setupContent() {
    super.setupContent();
    // The base finishes the activity when storage permission is missing, so this stops before
    // touching views that were never bound.
    if (isFinishing()) {
      return;
    }

    // In single-slot mode the listener below replaces, on both tabs, the one set by setupPagers,
    // so a tap returns a result instead of filling the strip.
    if (launchFor == 1) {
      // 替换资源
      pagerAdapter.setPhotoListener(new EBasePhotoSectorFragment.PhotoClickListener() {
        @Override
        public void onPhotoClicked(Photo photo) {
          Intent data = new Intent();
          data.putExtra(KEY_SLOT_ID, slotId);
          data.putExtra(PHOTO_SOURCE, photo.path);
          data.putExtra(PHOTO_DURATION, photo.duration);
          data.putExtra(PHOTO_TYPE, photo.type);
          setResult(RESULT_OK, data);
          finish();
        }
      });

      selectedView.setVisibility(View.GONE);
    } else {
      // 选中资源
      selectedView.setShots(shotInfos);
    }

    selectedView.setViewCallback(new ResSelectedView.ViewCallback() {
      @Override
      public void onFillRequested(List<Photo> photos) {
        Intent data = new Intent();
        // The photo list must be an ArrayList of Parcelable items, or this cast fails.
        data.putParcelableArrayListExtra(KEY_DATA_LIST, (ArrayList<? extends Parcelable>) photos);
        setResult(RESULT_OK, data);
        finish();
      }
    });
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }
}
