/*
 * Hosts the media picker screen: it checks storage permission, loads albums from MediaRepository
 * and shows the first album in two tabs managed by SectorPagerAdapter. Tapping the title opens an
 * album list. Tapping a grid cell adds the photo to ResSelectedView and re-marks the selection on
 * both tabs, and tapping a preview icon opens a gallery preview of that tab's filtered set.
 * onCreate calls readIntentArgs and then setupContent, which subclasses override, so any override
 * must call the base version to keep these steps.
 */
package com.peltenix.efilmeditcore.selector;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.photopreview.GPreviewBuilder;
import com.peltenix.ebusinessbase.photopreview.listener.PreviewClickListener;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.ebusinessbase.video.VideoPlayerManager;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.MediaRepository;
import com.peltenix.efilmeditcore.data.MediaSet;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.nvs.help.TimelineManager;
import com.peltenix.efilmeditcore.preview.EVideoPreviewActivity;
import com.peltenix.efilmeditcore.views.AlbumFolderSelectView;
import com.peltenix.efilmeditcore.views.ResSelectedView;
import com.peltenix.eframework.permission.PermissionManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.StatusBarUtils;
import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.eframework.util.ToastUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class ResSelectActivity extends FragmentActivity implements View.OnClickListener {

  public static final String KEY_SLOT_ID = "key_slot_id";
  public static final String KEY_DATA_LIST = "key_data_list";

  public static final String PHOTO_SOURCE = "photo_source";
  public static final String PHOTO_DURATION = "photo_duration";

  public static final String PHOTO_TYPE = "photo_type";

  public static void start(Context context, TemplateVO templateVO, String templateName) {
    TimelineManager.initStreamingContext();

    Intent intent = new Intent(context, ResSelectActivity.class);
    intent.putExtra("template_model_data", templateVO);
    intent.putExtra("template_name", templateName);
    context.startActivity(intent);
  }

  /**
   * positionInSet indexes curSet's photos, matching the adapter position. A tap inside the preview
   * opens the video preview for the tapped path.
   */
  private void openPreview(MediaSet curSet, int positionInSet, String mediaType) {
    GPreviewBuilder builder = GPreviewBuilder.from(this);
    builder.setCurrentIndex(positionInSet);
    builder.setData(curSet.getPreviewItems());
    builder.setType(GPreviewBuilder.IndicatorType.Number);
    builder.setDrag(true);
    builder.setOnPreviewClickListener(new PreviewClickListener() {
      @Override
      public void onPreviewClick(String path) {
        EVideoPreviewActivity.start(ResSelectActivity.this, "", path);
      }
    });
    builder.start();
  }


  private TextView titleView;
  private ImageView closeButton;
  private TabLayout tabLayout;
  private ViewPager viewPager;
  protected ResSelectedView selectedView;
  protected SectorPagerAdapter pagerAdapter;
  private AlbumFolderSelectView albumSelectView;

  protected TemplateVO templateVO;
  protected String templateName;

  private Drawable arrowUpIcon, arrowDownIcon;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    StatusBarUtils.setStatusBarColor(this, 0xFF171819);
    setContentView(R.layout.efilm_edit_select_activity);

    readIntentArgs();

    setupContent();

    // Pauses the shared player one second after creation if it is still playing; a null player is
    // allowed.
    pauseVideoDelayed();
  }

  private void pauseVideoDelayed() {
    ThreadUtils.postDelayed(new Runnable() {
      @Override
      public void run() {
        EVideoPlayer videoPlayer = VideoPlayerManager.getInstance().getPlayer();
        if (videoPlayer != null && videoPlayer.isPlaying()) {
          videoPlayer.pause();
        }
      }
    }, 1000);
  }


  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  private void bindViews() {
    titleView = findViewById(R.id.tvTitle);
    closeButton = findViewById(R.id.ivClose);
    tabLayout = findViewById(R.id.tabLayout);
    viewPager = findViewById(R.id.vpSelector);
    selectedView = findViewById(R.id.resSelectView);
    albumSelectView = findViewById(R.id.albumFolderSelector);
  }

  private void bindClickListeners() {
    closeButton.setOnClickListener(this);
    titleView.setOnClickListener(this);
  }

  /**
   * Needs bindViews to run first, since it uses viewPager, tabLayout and selectedView. Each
   * listener is passed to both tabs.
   */
  private void setupPagers() {
    pagerAdapter = new SectorPagerAdapter(getSupportFragmentManager());
    viewPager.setAdapter(pagerAdapter);
    tabLayout.setupWithViewPager(viewPager);

    pagerAdapter.setPhotoListener(new EBasePhotoSectorFragment.PhotoClickListener() {
      @Override
      public void onPhotoClicked(Photo photo) {
        // Adds the photo to the strip, then re-marks both grids from the strip's list so their
        // badges follow it.
        selectedView.fillPhoto(photo);
        pagerAdapter.setSelectedPhotos(selectedView.getPhotoList());
      }
    });

    selectedView.setOperationCallback(new ResSelectedView.OperationCallback() {
      @Override
      public void onPhotosChanged(List<Photo> list) {
        if (pagerAdapter != null) {
          // Reads the strip's list rather than the argument, which keeps the grids tied to a
          // single source.
          pagerAdapter.setSelectedPhotos(selectedView.getPhotoList());
        }
      }
    });

    pagerAdapter.setSelectListener(new EBasePhotoSectorFragment.SelectCallback() {
      @Override
      public void onSelectMedia(int position, MediaSet selectSet, String mediaType) {
        openPreview(selectSet, position, mediaType);
      }
    });
  }

  private void showFirstAlbum() {
    // Requires at least one album; an empty list throws here.
    MediaSet firstSet = MediaRepository.getInstance().mediaSets.get(0);
    titleView.setText(firstSet.name);
    pagerAdapter.setData(firstSet);
    albumSelectView.setData(MediaRepository.getInstance().mediaSets);
  }

  protected void readIntentArgs() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }

    templateVO = (TemplateVO) intent.getSerializableExtra("template_model_data");
    templateName = intent.getStringExtra("template_name");
  }

  protected void setupContent() {
    // Without read permission the screen closes at once and nothing below is set up. Subclass
    // overrides check isFinishing for this case.
    if (!PermissionManager.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
      ToastUtils.showBottomToast("权限不足,请在应用页面设置SD卡读写权限");
      finish();
      return;
    }

    bindViews();

    MediaRepository.getInstance().load(this, new MediaRepository.MediaLoadListener() {
      @Override
      public void onLoaded() {
        // showFirstAlbum uses pagerAdapter and albumSelectView, which are set up further down this
        // method, so it is posted 300 ms later rather than run inside the callback.
        ThreadUtils.postDelayed(new Runnable() {
          @Override
          public void run() {
            showFirstAlbum();
          }
        }, 300);
      }
    });

    arrowUpIcon = getResources().getDrawable(R.drawable.efilm_edit_arrow_up);
    arrowDownIcon = getResources().getDrawable(R.drawable.efilm_arrow_d);

    setupPagers();

    bindClickListeners();

    albumSelectView.setItemSelectedListener(new AlbumFolderSelectView.AlbumSelectListener() {
      @Override
      public void onItemSelected(MediaSet album) {
        pagerAdapter.setData(album);
        titleView.setText(album.name);
        // Choosing an album reloads both tabs and shows the down arrow. This listener does not
        // change the album list's visibility.
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDownIcon, null);
      }
    });

    selectedView.setTemplateData(templateName);
    selectedView.setTemplateVO(templateVO);
  }

  @Override
  public void onBackPressed() {
    // Back first closes an open album list; only when the list is hidden does the screen go back.
    if (albumSelectView.getVisibility() == View.VISIBLE) {
      titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDownIcon, null);
      albumSelectView.setVisibility(View.GONE);
    } else {
        super.onBackPressed();
    }
  }

  @Override
  public void onClick(View v) {
    if (ClickUtils.isFastClick(v)) {
      return;
    }

    // The close button goes through onBackPressed, so it also closes an open album list first.
    if (v == closeButton) {
      onBackPressed();
    } else if (v == titleView) {
      // Toggles the album list, showing the up arrow while the list is open and the down arrow
      // while it is closed.
      if (albumSelectView.getVisibility() == View.VISIBLE) {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowDownIcon, null);
        albumSelectView.setVisibility(View.GONE);
      } else {
        titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, arrowUpIcon, null);
        albumSelectView.setVisibility(View.VISIBLE);
      }
    }
  }
}
