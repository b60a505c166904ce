/*
 * ViewPager adapter that creates one EVideoPlayer page per TemplateVO. Each page gets a
 * PreviewPlayController that shares the single EFilmPlayBar and the listeners passed to the
 * constructor, and keeps the template's own URL for downloading. Playback and the cover image both
 * use the preview URL. Each page object is the player itself, tagged "TAG" plus its position, for
 * example "TAG2" for the third page.
 */
package com.peltenix.efilmeditcore.preview;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.views.EFilmPlayBar;
import com.peltenix.eframework.image.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class PreviewPagerAdapter extends PagerAdapter {

    /**
     * Owned by the adapter; setTemplates copies the elements in rather than keeping the caller's
     * list.
     */
    private List<TemplateVO> templates = new ArrayList<>();

    private EFilmPlayBar playBar;

    private FilmPlayController.VisibilityListener visibilityListener;
    private FilmPlayController.ProgressListener progressListener;

    public PreviewPagerAdapter(EFilmPlayBar playBar, FilmPlayController.VisibilityListener visibilityListener, FilmPlayController.ProgressListener progressListener) {
        this.playBar = playBar;
        this.visibilityListener = visibilityListener;
        this.progressListener = progressListener;
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A fresh player and controller are built for each instantiation; nothing is reused.
        EVideoPlayer player = new EVideoPlayer(container.getContext());
        player.setTag("TAG" + position);
        container.addView(player);

        TemplateVO data = templates.get(position);
        player.setUp(data.getPreviewUrl(), null);
        // The controller gets the template's URL for downloading, while the player streams the
        // preview URL.
        PreviewPlayController controller = new PreviewPlayController(container.getContext(), playBar, data.getUrl());
        controller.setTopBottomVisibilityChangeListener(visibilityListener);
        controller.setOnProgressChangeListener(progressListener);
        ImageManager.getInstance().showUrl(data.getPreviewUrl(), controller.getCoverImage());
        player.setController(controller);

        return player;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removes the player view that instantiateItem added.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view, so identity comparison is enough.
        return view == object;
    }

    public void setTemplates(List<TemplateVO> data) {
        // A null list empties the adapter; the pager is notified either way.
        templates.clear();
        if (data == null) {
            notifyDataSetChanged();
            return;
        }
        templates.addAll(data);
        notifyDataSetChanged();
    }
}
