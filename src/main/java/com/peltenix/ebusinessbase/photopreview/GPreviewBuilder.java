/*
 * Collects a preview's options as extras of an Intent for PhotoPreviewActivity, each setter adding
 * one extra and returning the builder for chaining. The tap listener cannot travel in the Intent,
 * so start parks it in the PhotoPreviewManager singleton just before launching, and the activity
 * reads it back from there.
 */
package com.peltenix.ebusinessbase.photopreview;

import android.app.Activity;
import android.content.Intent;

import com.peltenix.ebusinessbase.photopreview.listener.PreviewClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens PhotoPreviewActivity on a list of pictures.
 */
public class GPreviewBuilder {

    /** How the position is shown: Number shows "2/5". */
    public enum IndicatorType {
        Number
    }

    private final Activity activity;
    private final Intent intent;
    private PreviewClickListener clickListener;

    private GPreviewBuilder(Activity activity) {
        this.activity = activity;
        this.intent = new Intent(activity, PhotoPreviewActivity.class);
    }

    public static GPreviewBuilder from(Activity activity) {
        return new GPreviewBuilder(activity);
    }

    public GPreviewBuilder setData(List<PreviewItem> data) {
        // Copied into an ArrayList, a Serializable type the Intent can carry; later changes to the
        // caller's list do not reach the preview, though the PreviewItem objects are the same.
        intent.putExtra(PhotoPreviewActivity.EXTRA_DATA, new ArrayList<>(data));
        return this;
    }

    public GPreviewBuilder setCurrentIndex(int index) {
        intent.putExtra(PhotoPreviewActivity.EXTRA_INDEX, index);
        return this;
    }

    public GPreviewBuilder setType(IndicatorType type) {
        intent.putExtra(PhotoPreviewActivity.EXTRA_TYPE, type);
        return this;
    }

    /** With drag on, pulling the picture down closes the preview. */
    public GPreviewBuilder setDrag(boolean drag) {
        intent.putExtra(PhotoPreviewActivity.EXTRA_DRAG, drag);
        return this;
    }

    public GPreviewBuilder setOnPreviewClickListener(PreviewClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    public void start() {
        // Set on every start, even when null, so a listener left by an earlier preview is
        // replaced.
        PhotoPreviewManager.getInstance().setClickListener(clickListener);
        activity.startActivity(intent);
    }
}
