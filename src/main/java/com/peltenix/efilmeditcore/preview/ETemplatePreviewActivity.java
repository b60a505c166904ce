/*
 * Shows a vertical pager of template preview videos and turns one action button into login,
 * download or open-editor steps. The template list and starting index come from the intent, and
 * each page selection updates the current template, refreshes the title, description and
 * replaceable-shot count, finds that page's player by its tag, binds it to the play bar and starts
 * it. The button checks the login state and then whether the file has been downloaded: login may
 * repeat the click afterwards, and the download runs through the page's PreviewPlayController with
 * progress shown on the button. Once the file is present, the editor or the resource selector
 * opens, depending on the shot count. Taps on the video slide the title and bottom panels in or
 * out and switch full-screen mode.
 */
package com.peltenix.efilmeditcore.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.ebusinessbase.video.BaseVideoController;
import com.peltenix.ebusinessbase.video.VideoPlayerManager;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.guide.SwapGuideView;
import com.peltenix.efilmeditcore.edit.FilmEditActivity;
import com.peltenix.efilmeditcore.selector.ResSelectActivity;
import com.peltenix.efilmeditcore.util.FitScaleUtil;
import com.peltenix.efilmeditcore.views.EFilmPlayBar;
import com.peltenix.efilmeditcore.views.EFilmTitleBar;
import com.peltenix.eframework.permission.PermissionManager;
import com.peltenix.eframework.ui.VerticalViewPager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.util.StatusBarUtils;
import com.peltenix.eframework.util.ThreadUtils;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.euercenter.login.LoginManager;
import com.peltenix.euercenter.login.UserSession;

import java.io.File;
import java.io.Serializable;
import java.util.List;
import java.util.Locale;

/**
 * 模板预览页面
 */
public class ETemplatePreviewActivity
        extends AppCompatActivity
        implements View.OnClickListener, LoginManager.LoginListener {

    /**
     * The progress bar is 100 dp wide at 100 percent, so 42 percent gives 42 percent of that width
     * in pixels.
     */
    private final int progressMaxWidth = DisplayUtil.dpToPx(100.0F);
    private Button actionButton;
    private EFilmTitleBar titleBar;
    private View paddingView;
    private VerticalViewPager templatePager;
    private EFilmPlayBar playBar;
    private TextView descText;
    private TextView resCountText;
    private View progressView;
    private View bottomLayout;
    private View actionContainer;
    private PreviewPagerAdapter pagerAdapter;
    private List<TemplateVO> templateList;
    private int currentIndex;
    private TemplateVO template;
    /**
     * Set on each page selection and becomes null when no view carries the tag, so it is null
     * until the first selection, which runs after a 500 ms delay.
     */
    private EVideoPlayer videoPlayer;
    /**
     * Written by isTemplateDownloaded, so openEditor depends on getActionState having run first,
     * as it does in handleAction.
     */
    private String fileName;
    /**
     * Zero when the template has no json or no replaceable shots; it chooses between opening the
     * editor and opening the resource selector.
     */
    private int canUseShotCount;
    private View titleLayout;
    /**
     * A value of 1 means login was started from the action button, so onLogin repeats the click.
     * The end of that login, done or cancelled, resets it to 0.
     */
    private int pendingAction;
    private ProgressBar fullProgress;

    /**
     * The list is cast to Serializable, so a list class that does not implement it throws
     * ClassCastException here.
     */
    public static void start(Context context,
                             List<TemplateVO> templateList,
                             int index) {
        Intent intent = new Intent(
                context, ETemplatePreviewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("template_list", (Serializable) templateList);
        bundle.putInt("currentIndex", index);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoginManager.getInstance().addListener(this);
        // Runs before the views are built, because refreshTemplateInfo inside initViews reads
        // template.
        readIntent();
        setContentView(R.layout.efilm_edit_template_preview_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoginManager.getInstance().removeListener(this);
        // Releases the player held by the shared VideoPlayerManager, if there is one, when this
        // page is destroyed.
        if (VideoPlayerManager.getInstance().getPlayer() != null) {
            VideoPlayerManager.getInstance().getPlayer().release();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The play bar records whether it was playing, so onResume restarts playback only in that
        // case.
        if (playBar != null) {
            playBar.pauseAndRemember();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (playBar != null) {
            playBar.resumeIfWasPlaying();
        }
    }

    @Override
    public void onLogin() {//唤起登录后回调这里
        if (pendingAction == 1) {
            pendingAction = 0;
            onClick(actionButton);
        }
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onLoginCancel() {
        pendingAction = 0;
    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps on the same view are dropped before any action runs.
        if (ClickUtils.isFastClick(view)) {
            return;
        }
        if (view == actionButton) {
            handleAction();
        }
    }

    /**
     * Also stores the file name derived from the template URL, which openEditor later passes on;
     * the file counts as downloaded only if it exists in the download directory.
     */
    private boolean isTemplateDownloaded() {
        fileName = FitScaleUtil.getFileNameFromUrl(template.getUrl());
        String filePath = FitScaleUtil.getDownloadDir() + File.separator + fileName;
        File file = new File(filePath);
        if (!file.exists()) {
            return false;
        }
        return true;
    }

    private void resetActionButton() {
        progressView.setVisibility(View.GONE);
        actionButton.setText("剪同款");
        actionButton.setEnabled(true);
    }

    private void showGuide() {
        new SwapGuideView(this).showIfFirstTime();
    }

    /**
     * The full-screen progress bar is hidden even when the panels are already visible; otherwise
     * both panels slide in over 500 ms, the title from above and the bottom from below, full
     * screen is cleared and the status bar padding is applied again.
     */
    private void showBottomPanel() {
        fullProgress.setVisibility(View.GONE);
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        bottomLayout.setVisibility(View.VISIBLE);
        titleLayout.setVisibility(View.VISIBLE);
        ObjectAnimator animator = ObjectAnimator.ofFloat
                (titleLayout, "translationY", -titleLayout.getHeight(), 0);
        animator.setDuration(500);
        animator.start();
        animator = ObjectAnimator.ofFloat
                (bottomLayout, "translationY", bottomLayout.getHeight(), 0);
        animator.setDuration(500);
        animator.start();
        StatusBarUtils.clearFullScreen(this);
        StatusBarUtils.setViewHeightForStatusBar(paddingView, this);
        // From Android P on, the layout extends into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager
                    .LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Without storage read permission, a toast is shown and the button that handleAction disabled
     * is enabled again.
     */
    private void startDownload() {
        if (!PermissionManager.hasPermission(
                this, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            ToastUtils.showBottomToast(
                    "权限不足,请在应用页面设置SD卡读写权限");
            actionButton.setEnabled(true);
            return;
        }
        // The download is driven by the page's controller. If it is not a PreviewPlayController, no
        // listener is attached and the button stays disabled.
        BaseVideoController videoController = videoPlayer.getController();
        if (videoController instanceof PreviewPlayController) {
            PreviewPlayController controller = (PreviewPlayController) videoController;
            controller.startDownload(downloadCallback);
        }
    }

    /**
     * Each callback acts only when the URL equals the current page's controller URL, so a download
     * started on a page that has been swiped away does not change the button.
     */
    private DownloadHelper.DownloadCallback downloadCallback = new DownloadHelper.DownloadCallback() {
        @Override
        public void onProgress(String url, int progress) {
            // Progress is ignored once the activity is finishing.
            if (isFinishing()) {
                return;
            }
            BaseVideoController videoController = videoPlayer.getController();
            if (videoController instanceof PreviewPlayController) {
                PreviewPlayController controller = (PreviewPlayController) videoController;
                if (url.equals(controller.getUrl())) {
                    updateDownloadProgress(progress);
                }
            }
        }

        @Override
        public void onFailure(String url, String message) {
            BaseVideoController videoController = videoPlayer.getController();
            if (videoController instanceof PreviewPlayController) {
                PreviewPlayController controller = (PreviewPlayController) videoController;
                if (url.equals(controller.getUrl())) {
                    resetActionButton();
                }
            }
        }

        @Override
        public void onSuccess(String url, String filePath) {
            // Only the current page's download goes on to the editor. handleAction runs again,
            // and with the file now present it opens the editor.
            BaseVideoController videoController = videoPlayer.getController();
            if (!(videoController instanceof PreviewPlayController)
                    || !url.equals(((PreviewPlayController) videoController).getUrl())) {
                return;
            }
            resetActionButton();
            handleAction();
        }
    };

    /**
     * For 42 the button reads "获取中42%", since "%%" gives a literal percent sign, and the bar width
     * is the int of progressMaxWidth times 0.42.
     */
    private void updateDownloadProgress(int progress) {
        progressView.setVisibility(View.VISIBLE);
        String text = String.format(Locale.CHINA, "获取中%d%%", progress);
        progressView.getLayoutParams().width =
                (int) (progressMaxWidth * progress / 100f);
        progressView.requestLayout();
        actionButton.setText(text);
    }

    private void bindViews() {
        actionButton = findViewById(R.id.btnAction);
        titleBar = findViewById(R.id.titleBar);
        templatePager = findViewById(R.id.vpTemplate);
        playBar = findViewById(R.id.playBar);
        descText = findViewById(R.id.tvDesc);
        resCountText = findViewById(R.id.tvResCount);
        progressView = findViewById(R.id.vProgress);
        bottomLayout = findViewById(R.id.rlBottom);
        actionContainer = findViewById(R.id.flAction);
        paddingView = findViewById(R.id.paddingView);
        titleLayout = findViewById(R.id.llTitleLayout);
        fullProgress = findViewById(R.id.pbFull);
    }

    /**
     * Login is checked first, so a user who is not logged in gets state 1 without the download
     * check, and fileName stays unset.
     */
    private int getActionState() {
        if (!UserSession.getInstance().isLoggedIn()) {
            return 1;//去登录
        } else if (!isTemplateDownloaded()) {
            return 2;//去下载
        }
        return 3;//其余情况
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // Unchecked cast of the serialized extra back to a list of TemplateVO.
        templateList = (List<TemplateVO>) intent.getSerializableExtra("template_list");
        currentIndex = intent.getIntExtra("currentIndex", 0);
        // The index must lie within the list, because get throws otherwise.
        template = this.templateList.get(currentIndex);
    }

    private void openEditor() {
        if (videoPlayer != null) {
            videoPlayer.pause();
        }
        // With no replaceable shots the editor opens directly with null as its last argument;
        // otherwise the user first picks resources.
        if (canUseShotCount == 0) {
            FilmEditActivity.launch(this, template, fileName, null);
        } else {
            ResSelectActivity.start(this, template, fileName);
        }
    }

    /**
     * State 1 marks the pending action so that onLogin repeats this click, state 2 downloads, and
     * state 3 opens the editor.
     */
    private void handleAction() {
        switch (getActionState()) {
            case 1:
                pendingAction = 1;
                LoginManager.getInstance().startLogin(this);
                break;
            case 2:
                // The button stays disabled while downloading and is enabled again by
                // resetActionButton on failure or success, or when the permission is missing.
                actionButton.setEnabled(false);
                startDownload();
                break;
            case 3:
                // Checks the session token before the editor opens.
                UserSession.getInstance().checkToken();
                openEditor();
                break;
        }
    }

    /**
     * Does nothing when the bottom panel is not visible, so repeated hides are ignored.
     */
    private void hideBottomPanel() {
        if (bottomLayout.getVisibility() != View.VISIBLE) {
            return;
        }
        StatusBarUtils.setFullScreen(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager
                    .LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }
        ObjectAnimator titleAnimator = ObjectAnimator.ofFloat
                (titleLayout, "translationY", 0, -titleLayout.getHeight());
        titleAnimator.setDuration(500);
        titleAnimator.start();
        ObjectAnimator bottomAnimator = ObjectAnimator.ofFloat
                (bottomLayout, "translationY", 0, bottomLayout.getHeight());
        bottomAnimator.setDuration(500);
        bottomAnimator.start();
        // The panels become INVISIBLE and the full-screen progress bar appears only after the
        // title animation ends, so both panels stay visible while they slide out.
        titleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                bottomLayout.setVisibility(View.INVISIBLE);
                titleLayout.setVisibility(View.INVISIBLE);
                fullProgress.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        bindViews();
        setupPager();
        refreshTemplateInfo();
        // Gives the action container a rounded background in the fixed red color with a 2 dp
        // corner radius.
        ShapeUtil.setRoundRectBackground(
                actionContainer,
                Color.parseColor("#FA4D46"),
                DisplayUtil.dpToPx(2.0F));
        actionButton.setOnClickListener(this);
        StatusBarUtils.setViewHeightForStatusBar(paddingView, this);
        showGuide();
    }

    /**
     * Skipped before the first page selection; after that, switching pages hides any progress and
     * re-enables the button that a download on the previous page left behind.
     */
    private void resetIfPlayerReady() {
        if (videoPlayer == null) {
            return;
        }
        resetActionButton();
    }

    private void refreshTemplateInfo() {
        titleBar.setTitle(template.getTitle());
        if (TextUtils.isEmpty(template.getDescriptionText())) {
            descText.setVisibility(View.GONE);
        } else {
            descText.setText(template.getDescriptionText());
            descText.setVisibility(View.VISIBLE);
        }
        String resText;
        // With no json, the template counts as having no replaceable shots.
        if (template.getJson() != null) {
            // For a count of 3 the label reads "3个素材可以替换", and a count of 0 leaves it empty.
            canUseShotCount = template.getJson().getCanUseShotCount();
            resText = canUseShotCount == 0 ?
                    "" : String.format(Locale.CHINA, "%d个素材可以替换", canUseShotCount);
            resCountText.setText(resText);
        } else {
            canUseShotCount = 0;
            resCountText.setText("");
        }
        actionButton.setText("剪同款");
        resetIfPlayerReady();
    }

    private ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int state) {

                }

                @Override
                public void onPageScrolled(
                        int position,
                        float positionOffset,
                        int positionOffsetPixels) {
                }

                // The template and labels are updated before the player lookup, so they change
                // even when no player is found.
                @Override
                public void onPageSelected(int position) {
                    currentIndex = position;
                    template = templateList.get(currentIndex);
                    refreshTemplateInfo();
                    // Page views are found by the tag "TAG" plus the position, for example "TAG2"
                    // for page 2; when none is found, the play bar keeps its previous player.
                    videoPlayer = templatePager.findViewWithTag("TAG" + position);
                    if (videoPlayer == null || isFinishing()) {
                        return;
                    }
                    playBar.setVideoPlayer(videoPlayer);
                    videoPlayer.start();
                }
            };

    private void setupPager() {
        // With an offscreen limit of 2, up to two pages on each side of the current page stay
        // created.
        templatePager.setVertical(true);
        templatePager.setOffscreenPageLimit(2);
        templatePager.addOnPageChangeListener(pageChangeListener);
        pagerAdapter = new PreviewPagerAdapter(
                playBar,
                new FilmPlayController.VisibilityListener() {
                    @Override
                    public void onTap() {
                        // The title layout's visibility decides the toggle, so a tap while it is
                        // hidden shows both panels and a tap while it is visible hides them.
                        boolean hidden = titleLayout.getVisibility() != View.VISIBLE;
                        if (hidden) {
                            showBottomPanel();
                        } else {
                            hideBottomPanel();
                        }
                    }

                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        if (visible) {
                            showBottomPanel();
                        } else {
                            hideBottomPanel();
                        }
                    }
                },
                new FilmPlayController.ProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                        if (fullProgress != null) {
                            fullProgress.setProgress(progress);
                        }
                    }
                });
        pagerAdapter.setTemplates(templateList);
        templatePager.setAdapter(pagerAdapter);
        templatePager.setCurrentItem(currentIndex, true);
        // Calls the selection handler by hand for the starting index after 500 ms, so the first
        // page is bound to the play bar and started; a real selection event for the same page runs
        // the same steps again.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                pageChangeListener.onPageSelected(currentIndex);
            }
        }, 500L);
    }

}
