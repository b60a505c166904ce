/*
 * Runs the template film editor: it loads a template and the chosen photos into a TimelineManager,
 * shows the result in the player, and lets the user swap shots, edit captions, pick colors, set
 * volumes and export. Listeners from the player, bottom menu, toolbar, font view and voice view
 * all lead into the shared currentCaption, currentCaptionIndex and currentCaptionInfo fields, and
 * later results from the caption editor act on those fields. Shot edits are written into the
 * template's ShotInfo objects, and then refreshTimeline rebuilds the tracks, carrying caption
 * colors and texts across through caption attachments. Child activities report back through
 * onActivityResult, keyed by pairs of request and result codes.
 */
package com.peltenix.efilmeditcore.edit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenix.ebusinessbase.dialog.DeleteDialog;
import com.peltenix.ebusinessbase.net.basevo.TemplateVO;
import com.peltenix.ebusinessbase.video.EVideoPlayer;
import com.peltenix.efilmeditcore.R;
import com.peltenix.efilmeditcore.data.CompoundCaptionInfo;
import com.peltenix.efilmeditcore.data.Photo;
import com.peltenix.efilmeditcore.nvs.data.NvsTemplateVO;
import com.peltenix.efilmeditcore.nvs.help.TimelineManager;
import com.peltenix.efilmeditcore.upload.CompileAndUploadActivity;
import com.peltenix.efilmeditcore.views.BasePlayerLayout;
import com.peltenix.efilmeditcore.views.EEditToolBar;
import com.peltenix.efilmeditcore.views.ESelectVoiceView;
import com.peltenix.efilmeditcore.views.FontStyleSelectView;
import com.peltenix.efilmeditcore.views.NVSPlayerView;
import com.peltenix.efilmeditcore.views.NvsBottomMenu;
import com.peltenix.efilmeditcore.views.NvsPlayBar;
import com.peltenix.efilmeditcore.guide.TextEditView;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.DisplayUtil;
import com.peltenix.eframework.util.LogUtil;
import com.peltenix.eframework.util.ShapeUtil;
import com.peltenix.eframework.util.ThreadUtils;
import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsTimelineCompoundCaption;
import com.meicam.sdk.NvsVideoResolution;

import java.util.ArrayList;
import java.util.List;

public class FilmEditActivity extends BaseTemplateActivity {
    /**
     * Starts the editor. The photo list must be an ArrayList or the cast throws, and the three
     * extra keys here must match the ones initData reads. The streaming context is initialised
     * before the activity starts, so it already exists when initData builds its TimelineManager.
     */
    public static void launch(Context context, TemplateVO template, String localPath, List<Photo> photos) {
        TimelineManager.initStreamingContext();
        Intent intent = new Intent(context, FilmEditActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("template", template);
        intent.putParcelableArrayListExtra("template_selected_res", (ArrayList<Photo>) photos);
        intent.putExtra("template_local_path", localPath);
        context.startActivity(intent);
        LogUtil.debug("FilmEditActivity", "edit activity launch ---");
    }

    private TextEditView textEditView;
    private TemplateVO template;
    private ESelectVoiceView voiceView;
    private TimelineManager timelineManager;
    private ImageView backButton;
    private NVSPlayerView playerView;
    private EEditToolBar toolBar;
    private NvsBottomMenu bottomMenu;
    private TextView generateButton;
    private DeleteDialog exitDialog;
    private NvsPlayBar playBar;
    /**
     * Set by onPointChanged when a touch lands inside the drawn caption rectangle, and cleared at
     * the end of every touch that gets past its first checks.
     */
    private boolean captionHit;
    private FontStyleSelectView fontStyleView;

    /**
     * The caption being edited, shared by touch selection, menu selection and the caption-text
     * result; it stays null until a caption is chosen.
     */
    private NvsTimelineCompoundCaption currentCaption;
    /**
     * Index of the single caption inside currentCaption; the loops below treat valid values as 0
     * up to getCaptionCount() minus one.
     */
    private int currentCaptionIndex;
    private CompoundCaptionInfo currentCaptionInfo;
    private String localPath;
    /**
     * Both flags start true and are narrowed in initData. initListeners passes them to the
     * toolbar, so the toolbar only sees the intent data if initData has already run.
     */
    private boolean hasSelectedRes = true;
    private boolean hasSplitCaptions = true;

    /**
     * Scans the template's shots in order and returns the first whose shot id equals shotId,
     * skipping null entries. It returns null for an empty list or when nothing matches, such as
     * the -1 default id from a result intent.
     */
    private NvsTemplateVO.ShotInfo findShotById(long shotId) {
        NvsTemplateVO templateVO = timelineManager.getTemplateHelper().getTemplate();
        List<NvsTemplateVO.ShotInfo> shots = templateVO.getShotInfos();
        if (shots == null || shots.isEmpty()) {
            return null;
        }

        for (int i = 0; i < shots.size(); i++) {
            NvsTemplateVO.ShotInfo shot = shots.get(i);
            if (shot == null) {
                continue;
            }
            if (shotId == shot.getShot()) {
                return shot;
            }
        }
        return null;
    }

    private FontStyleSelectView.FontStyleCallback fontStyleCallback = new FontStyleSelectView.FontStyleCallback() {
        // Restores each sub-caption's color from its record_color attachment, across every
        // compound caption; sub-captions without an NvsColor there keep their current color.
        // cur_color is updated too, so a later rebuild keeps the restored color.
        @Override
        public void onCleared() {
            if (timelineManager == null) {
                return;
            }
            List<NvsTimelineCompoundCaption> captions = timelineManager.getCompoundCaptions();
            if (captions == null || captions.isEmpty()) {
                return;
            }

            for (NvsTimelineCompoundCaption compoundCaption : captions) {
                int count = compoundCaption.getCaptionCount();
                for (int i = 0; i < count; i++) {
                    Object colorAttach = compoundCaption.getAttachment("record_color" + i);
                    if (colorAttach instanceof NvsColor) {
                        NvsColor color = (NvsColor) colorAttach;
                        compoundCaption.setTextColor(i, color);
                        compoundCaption.setAttachment("cur_color" + i, color);
                    }
                }
            }
        }

        @Override
        public void onInPointChanged(long inPoint) {
            playerView.setDrawRectVisible(true);
            if (playerView != null) {
                playerView.seekWithTransitionOffset(inPoint, 2);
            }
        }

        // Applies one color to every sub-caption of every compound caption, not only the selected
        // one. imgColor and imgAlpha are stored as record_color_x and record_alpha_x so that
        // copyCaptionAttributes can carry them across a rebuild.
        @Override
        public void onColorApplied(NvsColor color, int imgColor, int imgAlpha) {
            if (timelineManager == null) {
                return;
            }
            List<NvsTimelineCompoundCaption> captions = timelineManager.getCompoundCaptions();
            if (captions == null || captions.isEmpty()) {
                return;
            }

            for (NvsTimelineCompoundCaption compoundCaption : captions) {
                int count = compoundCaption.getCaptionCount();
                for (int i = 0; i < count; i++) {
                    compoundCaption.setTextColor(i, color);
                    compoundCaption.setAttachment("cur_color" + i, color);

                    compoundCaption.setAttachment("record_color_x" + i, imgColor);
                    compoundCaption.setAttachment("record_alpha_x" + i, imgAlpha);
                }
            }
        }
    };
    private BasePlayerLayout.CompoundCaptionListener compoundCaptionListener = new BasePlayerLayout.CompoundCaptionListener() {
        // Opens the caption text editor for a tapped sub-caption, but only when captions can be
        // picked and the bottom menu is in caption mode. The caption and index are stored before
        // they are checked, so onCaptionTextResult later writes into this caption; an index
        // outside 0..count-1 is stored but opens nothing. The z-value is passed cast to int.
        @Override
        public void onCompoundCaptionChanged(int captionIndex, NvsTimelineCompoundCaption compoundCaption) {
            if (!playerView.canPickCaptions()) {
                return;
            }
            if (!canEdit()) {
                return;
            }
            currentCaption = compoundCaption;
            currentCaptionIndex = captionIndex;
            if (currentCaption == null) {
                return;
            }
            int count = currentCaption.getCaptionCount();
            if (captionIndex < 0 || captionIndex >= count) {
                return;
            }
            String text = currentCaption.getText(captionIndex);
            CaptionEditActivity.start(FilmEditActivity.this, text, captionIndex, (int) currentCaption.getZValue());
        }
    };
    private BasePlayerLayout.AssetEditListener assetEditListener = new BasePlayerLayout.AssetEditListener() {
        // Ignored outside caption mode or while playing. In pick mode, a touch inside the current
        // draw rectangle returns early with captionHit still true; otherwise the rectangle is
        // shown and findCaptionAt is asked, where a negative second element means no sub-caption
        // was hit.
        @Override
        public void onPointChanged(PointF pointF) {
            if (!canEdit() || playerView.isEnginePlaying()) {
                return;
            }
            if (playerView.canPickCaptions()) {
                captionHit = playerView.isTouchOnDrawRect((int) pointF.x, (int) pointF.y);
                if (captionHit) {
                    return;
                }

                playerView.setDrawRectVisible(true);
                int[] hit = playerView.findCaptionAt(pointF);
                if (hit[1] >= 0) {
                   selectCaptionFromHit(hit);
                }
            } else {
                int[] hit = playerView.findCaptionAt(pointF);
                if (hit[1] >= 0) {
                    selectCaptionFromHit(hit);
                }
            }
            captionHit = false;
        }

        // Takes the caption from the player's current selection rather than from the hit array,
        // and takes only the index from hit[1]. currentCaptionInfo is read after
        // bottomMenu.selectCaption because that call sets what the menu returns.
        private void selectCaptionFromHit(int[] hit) {
            currentCaption = playerView.getCurrCompoundCaption();
            currentCaptionIndex = hit[1];
            fontStyleView.bindCaption(currentCaption, currentCaptionIndex);
            bottomMenu.selectCaption(currentCaption, currentCaptionIndex);
            currentCaptionInfo = bottomMenu.getCurrentCompoundCaptionInfo();
        }

        @Override
        public void onEditStart() {
        }

        @Override
        public void onEditStop() {

        }

        @Override
        public void onEditEnabled(boolean trackEnable) {

        }

        @Override
        public void onEditIndexChanged(int index) {

        }
    };

    /**
     * Resolves the caption from the info first. The editor is opened with the info's attribute
     * index, while the text it shows comes from currentCaptionIndex.
     */
    private void editCaption(CompoundCaptionInfo captionInfo) {
        applyCaptionInfo(captionInfo);
        if (currentCaption == null) {
            return;
        }
        CaptionEditActivity.start(this, currentCaption.getText(currentCaptionIndex), captionInfo.getSingleCaptionAttrListIndex(), (int) currentCaption.getZValue());
    }

    // Carries colors and texts over from the captions of the timeline before it was rebuilt.
    private void copyCaptionAttributes(List<NvsTimelineCompoundCaption> captions) {
        // Pairs old and new captions by position, so nothing is copied unless both lists have the
        // same size. For each sub-caption j of the new caption, color and text are applied only if
        // the old attachment has the right type; the record_* attachments are copied as they are,
        // including null.
        List<NvsTimelineCompoundCaption> newCaptions = timelineManager.getCompoundCaptions();
        if (newCaptions == null || captions == null || newCaptions.size() != captions.size()) {
            return;
        }

        for (int i = 0; i < captions.size(); i++) {
            NvsTimelineCompoundCaption srcCompoundCaption = captions.get(i);

            NvsTimelineCompoundCaption newCompoundCaption = newCaptions.get(i);
            int count = newCompoundCaption.getCaptionCount();
            for (int j = 0; j < count; j++) {
                Object colorAttach = srcCompoundCaption.getAttachment("cur_color" + j);
                if (colorAttach instanceof NvsColor) {
                    NvsColor color = (NvsColor) colorAttach;
                    newCompoundCaption.setTextColor(j, color);
                    newCompoundCaption.setAttachment("cur_color" + j, color);
                }
                Object textAttach = srcCompoundCaption.getAttachment("compound_caption_text" + j);
                if(textAttach instanceof String) {
                    String text = (String) textAttach;
                    newCompoundCaption.setText(j, text);
                    newCompoundCaption.setAttachment("compound_caption_text" + j, text);
                }

                newCompoundCaption.setAttachment("record_color" + j, srcCompoundCaption.getAttachment("record_color" + j));

                newCompoundCaption.setAttachment("record_alpha_x" + j, srcCompoundCaption.getAttachment("record_alpha_x" + j));
                newCompoundCaption.setAttachment("record_color_x" + j, srcCompoundCaption.getAttachment("record_color_x" + j));
            }
        }
    }

    /**
     * Finds the captions at the info's in point and chooses one by z-value: the last whose z
     * equals getCaptionZVal wins, and with no match the first is used. Example: z values 1, 2, 2
     * with zVal 2 pick index 2; z values 1, 3 with zVal 2 pick index 0. currentCaptionIndex is
     * left unchanged when the info's attribute index is outside 0..attrCount-1.
     */
    private void applyCaptionInfo(CompoundCaptionInfo captionInfo) {
        currentCaptionInfo = captionInfo;
        List<NvsTimelineCompoundCaption> captions = timelineManager.getCaptionsAtPosition(captionInfo.getInPoint());
        int count = captions.size();
        currentCaption = null;
        // With no caption at the in point, currentCaption is left null; editCaption then opens
        // nothing.
        if (count <= 0) {
            return;
        }
        float zVal = captionInfo.getCaptionZVal();
        int index = 0;
        for (int i = 0; i < count; i++) {
            if(captions.get(i).getZValue() == zVal) {
                index = i;
            }
            currentCaption = captions.get(index);
        }
        int attrCount = currentCaption.getCaptionCount();

        //caption index
        if (captionInfo.getSingleCaptionAttrListIndex() < 0 || captionInfo.getSingleCaptionAttrListIndex() >= attrCount) {
            return;
        }
        currentCaptionIndex = captionInfo.getSingleCaptionAttrListIndex();
    }

    /**
     * Rescales shot translations to a new export height and rebuilds the timeline. Example: a
     * 1080x1920 timeline moving to 720x1280 gives scaleX and scaleY of about 0.667, so transX 300
     * becomes 200. The target resolution comes from buildResolution, so width and height can scale
     * by different factors.
     */
    private void changeResolution(int sizeType) {
        int lineHeight = CompileAndUploadActivity.levelToHeight(sizeType);
        NvsVideoResolution curResolution = CompileAndUploadActivity.buildResolution(timelineManager.getTimeline(), lineHeight);
        int height = timelineManager.getTimeline().getVideoRes().imageHeight;
        int width = timelineManager.getTimeline().getVideoRes().imageWidth;
        // Nothing is rescaled when the timeline already has the chosen height.
        if (lineHeight == height) {
            return;
        }
        float scaleX = curResolution.imageWidth * 1.0f / width;
        float scaleY = curResolution.imageHeight * 1.0f / height;
        List<NvsTemplateVO.ShotInfo> shotInfos = timelineManager.getTemplateHelper().getTemplate().getShotInfos();
        for (int i = 0; shotInfos != null && i < shotInfos.size(); i++) {
            NvsTemplateVO.ShotInfo shotInfo = shotInfos.get(i);
            if (shotInfo == null) {
                continue;
            }
            shotInfo.setTransX(shotInfo.getTransX() * scaleX);
            shotInfo.setTransY(shotInfo.getTransY() * scaleY);
        }
        rebuildTimeline();
    }

    /**
     * Applies the edited text to the stored caption at the index in the "index" extra; a missing
     * index (-1) is ignored. The compound_caption_text attachment is written so a later rebuild
     * restores the text. Only the first attribute entry of currentCaptionInfo gets the new text
     * before the menu is notified. Any exception is logged, and the remaining steps are skipped.
     */
    private void onCaptionTextResult(Intent data) {
        if (data == null) {
            return;
        }
        if (currentCaption == null) {
            return;
        }
        String text = data.getStringExtra("key_caption_text");
        int captionListIndex = data.getIntExtra("index", -1);
        if (captionListIndex < 0) {
            return;
        }
        if (currentCaption == null) {
            return;
        }
        try {
            currentCaption.setText(captionListIndex, text);
            currentCaption.setAttachment("compound_caption_text" + captionListIndex, text);
            playerView.seekWithTransitionOffset(currentCaption.getInPoint(), 2);
            playerView.selectCompoundCaption(currentCaptionInfo);
            if(currentCaptionInfo != null && !currentCaptionInfo.getCaptionAttributeList().isEmpty()) {
                CompoundCaptionInfo.CompoundCaptionAttr attr = (CompoundCaptionInfo.CompoundCaptionAttr) currentCaptionInfo.getCaptionAttributeList().get(0);
                attr.setCaptionText(text);
                bottomMenu.notifyCaptionsChanged();
            }

            playerView.setDrawRectVisible(true);
        } catch (Exception ex) {
            LogUtil.error("caption set error");
        }
    }

    private void onDataListResult(Intent data) {
        if (data == null) {
            return;
        }
        // A null list leaves the timeline untouched; otherwise the manager receives the whole list
        // and the player is refreshed.
        ArrayList<Photo> items = data.getParcelableArrayListExtra("key_data_list");
        if (items != null) {
            timelineManager.applyPhotos(items);
            refreshTimeline();
        }
    }

    private void onPhotoResult(Intent data) {
        if (data == null) {
            return;
        }

        // An absent slot id defaults to -1, which findShotById does not find unless some shot has
        // that id, so the result is dropped.
        long editItemId = data.getLongExtra("key_slot_id", -1);
        String source = data.getStringExtra("photo_source");
        String sourceType = data.getStringExtra("photo_type");

        NvsTemplateVO.ShotInfo editItem = findShotById(editItemId);
        if (editItem == null) {
            return;
        }

        editItem.setSource(source);
        editItem.setSourceType(sourceType);
        refreshTimeline();
    }
    private void onShotEditResult(Intent data) {
        if (data == null) {
            return;
        }

        // Missing extras fall back to identity values: zero trim and translation, and scale 1.
        // Every field is written to the shot before the single refresh.
        long trimIn = data.getLongExtra("trim_in", 0);
        long shotId = data.getLongExtra("shot_id", -1);
        float transX = data.getFloatExtra("tran_x", 0);
        float transY = data.getFloatExtra("trans_y", 0);
        float scaleX = data.getFloatExtra("scale_x", 1);
        float scaleY = data.getFloatExtra("scale_y", 1);
        float recordClipScale = data.getFloatExtra("key_record_scale", 1);
        float recordTransX = data.getFloatExtra("key_record_trans_x", 0);
        float recordTransY = data.getFloatExtra("key_record_trans_y", 0);

        NvsTemplateVO.ShotInfo shotInfo = findShotById(shotId);
        if (shotInfo == null) {
            return;
        }
        shotInfo.setTrimIn(trimIn);
        shotInfo.setTransX(transX);
        shotInfo.setTransY(transY);
        shotInfo.setScaleX(scaleX);
        shotInfo.setScaleY(scaleY);
        shotInfo.setRecordScaleForClip(recordClipScale);
        shotInfo.setRecordTransX(recordTransX);
        shotInfo.setRecordTransY(recordTransY);
        refreshTimeline();
    }

    private void openNameSelector() {
        NameAndSizeSelectorActivity.startWithDuration(this, template.getTitle(), timelineManager.getDuration());
    }

    /**
     * Caption touches and caption taps only take effect when the bottom menu is in caption mode.
     */
    private boolean canEdit() {
        return bottomMenu.isCaptionMode();
    }

    /**
     * Playback stops before the tracks change, and the controller is attached again before
     * playback resumes. With no manager, a new one is created and only buildVideoTracks is called
     * on it.
     */
    private void refreshTimeline() {
        playerView.stopPlayback();
        if (timelineManager != null) {
            rebuildTimeline();
        } else {
            timelineManager = new TimelineManager();
            timelineManager.buildVideoTracks();
        }
        playerView.setEditController(timelineManager);
        playerView.playFromCurrentPosition();
    }

    /**
     * Volumes are read from the voice view and the caption list is snapshotted before
     * rebuildVideoTrack, then both are applied again. copyCaptionAttributes compares this snapshot
     * with what getCompoundCaptions returns after the rebuild.
     */
    private void rebuildTimeline() {
        int musicVolume = voiceView.getCurMusicPosition();
        int videoVolume = voiceView.getCurVoicePosition();

        List<NvsTimelineCompoundCaption> captions = copyCurrentCaptions();
        timelineManager.rebuildVideoTrack();
        timelineManager.setOriginalVolume(videoVolume);
        timelineManager.setAudioVolume(musicVolume);
        copyCaptionAttributes(captions);
    }

    /**
     * Copies the list itself, not the captions in it, so the snapshot holds the same caption
     * objects.
     */
    private List<NvsTimelineCompoundCaption> copyCurrentCaptions() {
        List<NvsTimelineCompoundCaption> captions = timelineManager.getCompoundCaptions();
        return new ArrayList<>(captions);
    }

    private void showTextEditGuide() {
        textEditView = new TextEditView(this).show();
    }

    /**
     * Request 701 with result 801 first rescales and rebuilds, so the upload screen receives the
     * timeline at the chosen size; the size defaults to 1. Request 230 with any result other than
     * 400 only attaches the controller again and resumes playback. After the 230, 9876 and 9879
     * branches, the bottom menu reloads its data.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 701 && resultCode == 801) {
            if (data == null) {
                return;
            }
            String name = data.getStringExtra("result_text");
            int size = data.getIntExtra("size_video", 1);
            changeResolution(size);

            CompileAndUploadActivity.start(this, timelineManager.getTimeline(), template, name, size);
        } else if (requestCode == 298 && resultCode == 398) {
            onCaptionTextResult(data);
        } else {
            if (requestCode == 230) {
                if (resultCode == 400) {
                    onShotEditResult(data);
                } else {
                    playerView.setEditController(timelineManager);
                    playerView.playFromCurrentPosition();
                }
            } else if (requestCode == 9876 && resultCode == RESULT_OK && bottomMenu != null) {
                onPhotoResult(data);
            } else if (requestCode == 9879 && resultCode == RESULT_OK && bottomMenu != null) {
                onDataListResult(data);
            } else {
                // Unrecognised results return here so refreshDataAsync below runs only after a shot or
                // photo result.
                return;
            }
            bottomMenu.refreshDataAsync();
        }
    }

    /**
     * Back first closes the text edit guide if it is attached. The exit dialog is created once and
     * reused, and a back press while it is showing only dismisses it. Confirming dismisses the
     * dialog and finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (textEditView != null && textEditView.isAttached()) {
            textEditView.detachFromWindow();
            return;
        }

        if (exitDialog == null) {
            exitDialog = new DeleteDialog(this);
            exitDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    exitDialog.dismiss();
                    finish();
                }
            });
        }
        if (exitDialog.isShowing()) {
            exitDialog.dismiss();
            return;
        }
        exitDialog.showMessageWithButtons("放弃创作", "放弃将无法恢复，确定要放弃创作吗？", "放弃", "取消");
    }

    /**
     * Fast repeat clicks are filtered out after the base class has handled the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (ClickUtils.isFastClick(v)) {
            return;
        }
        if (backButton == v) {
            onBackPressed();
        } else if (v == generateButton) {
            openNameSelector();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (playerView != null) {
            playerView.stopPlayback();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerView != null) {
            playerView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Needs initViews to have run, since it uses playerView, bottomMenu, voiceView and
     * generateButton. loadTemplate comes before buildVideoTracks, and the controller is attached
     * before playback starts. hasSelectedRes hides the voice controls when no photos were passed,
     * and hasSplitCaptions is kept for the toolbar tabs set in initListeners.
     */
    @Override
    protected void initData() {
        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }

        template = (TemplateVO) intent.getSerializableExtra("template");
        localPath = intent.getStringExtra("template_local_path");
        timelineManager = new TimelineManager();
        List<Photo> photos = intent.getParcelableArrayListExtra("template_selected_res");
        hasSelectedRes = (photos != null && !photos.isEmpty());
        timelineManager.loadTemplate(localPath, photos);
        timelineManager.buildVideoTracks();

        playerView.setEditController(timelineManager);
        bottomMenu.setTemplateVO(template);

        NvsTemplateVO nvsTemplateVO = timelineManager.getTemplate();
        if (nvsTemplateVO != null) {
            bottomMenu.setSupportEditTextStyle(!nvsTemplateVO.getDisableEditCaptionStyle());
        }

        List<NvsTemplateVO.ShotInfo> shotInfos = timelineManager.getTemplateHelper().getTemplate().getShotInfos();
        List<CompoundCaptionInfo> captionInfos = timelineManager.getTemplateHelper().getSplitCaptionList();

        hasSplitCaptions = (captionInfos != null && !captionInfos.isEmpty());
        // The menu gets all shots but only the captions that filterCaptions keeps.
        bottomMenu.setData(shotInfos, timelineManager.filterCaptions(captionInfos));
        ShapeUtil.setRoundRectBackground(generateButton, Color.parseColor("#FA4D46"), DisplayUtil.dpToPx(2));

        showTextEditGuide();
        playerView.playFromCurrentPosition();
        voiceView.setVoiceVisible(hasSelectedRes);

        bottomMenu.setTimeLineWidth(timelineManager.getTimeline().getVideoRes().imageWidth);
    }

    /**
     * Wires the views to this activity; each listener uses timelineManager, which initData sets.
     */
    @Override
    protected void initListeners() {
        backButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        playerView.setAssetEditListener(assetEditListener);
        playerView.setCompoundCaptionListener(compoundCaptionListener);
        playerView.setEditMode(4);

        bottomMenu.setItemChangedListener(new NvsBottomMenu.ItemChangedListener() {
            @Override
            public void onSelectionCleared() {
                playerView.stopPlayback();
            }

            // A negative in point means the shot is not placed, so it is ignored. Bounds are
            // scaled by 1000 before playBetween: in point 2000 with duration 3000 plays from
            // 2000000 to 5000000.
            @Override
            public void onShotSelected(int shotId, NvsTemplateVO.ShotInfo shotInfo, long inPoint) {
                if (inPoint < 0) {
                    return;
                }
                playerView.stopPlayback();
                playerView.playBetween(inPoint * 1000, (inPoint + shotInfo.getDuration()) * 1000);
            }


            // Resolves the caption and seeks to it, then posts the selection 200 ms later instead
            // of making it straight after the seek. The play bar is shown as paused.
            @Override
            public void onCaptionSelected(final CompoundCaptionInfo captionInfo, int index) {
                applyCaptionInfo(captionInfo);
                playerView.seekWithTransitionOffset(captionInfo.getInPoint(), 2);
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playerView.selectCompoundCaption(captionInfo);
                    }
                }, 200);
                playBar.setPlayState(EVideoPlayer.STATE_PAUSED);
            }
        });
        bottomMenu.setViewCallback(new NvsBottomMenu.ViewCallback() {
            @Override
            public void onShotsSwapped() {
                refreshTimeline();
            }

            @Override
            public void onCaptionItemClicked(int position, CompoundCaptionInfo captionInfo) {
                editCaption(captionInfo);
            }

            // Pauses playback and stamps the template ratio on the shot before opening the clip
            // editor with the timeline width.
            @Override
            public void onShotItemClicked(int position, NvsTemplateVO.ShotInfo shotInfo) {
                if (shotInfo == null) {
                    return;
                }
                if (template == null) {
                    return;
                }
                playerView.pause();
                shotInfo.setTemplateRatio(template.getRatio());
                ClipEditVideoActivity.start(FilmEditActivity.this, shotInfo, timelineManager.getTimeline().getVideoRes().imageWidth);
            }
            // Opens only when a caption is selected. The colors of all captions are recorded
            // first, and onCleared later restores from the record_color attachments.
            @Override
            public void onFontStyleClicked() {
                if (currentCaption != null) {
                    fontStyleView.bindCaption(currentCaption, currentCaptionIndex);
                    fontStyleView.recordTextColors(timelineManager.getCompoundCaptions());
                    fontStyleView.setVisibility(View.VISIBLE);
                }
            }
        });

        toolBar.setModeChangedListener(new EEditToolBar.ModeChangedListener() {
            // Text mode is reset on every change. Mode 3 only shows the voice view and leaves the
            // bottom menu and playhead as they are; mode 1 also hides the draw rectangle; any
            // other mode turns text mode on. For modes other than 3, the menu playhead is set from
            // the manager position divided by 1000.
            @Override
            public void onModeChanged(int mode) {
                playerView.setTextMode(false);
                if (mode == 3) {
                    voiceView.setVisibility(View.VISIBLE);
                } else {
                    if (mode == 1) {
                        playerView.setDrawRectVisible(false);
                        voiceView.setVisibility(View.GONE);
                        bottomMenu.setMode(mode);
                    } else {
                        voiceView.setVisibility(View.GONE);
                        bottomMenu.setMode(mode);
                        playerView.setTextMode(true);
                    }
                    bottomMenu.onPlayheadChanged(timelineManager.getCurrentPosition() / 1000);
                }
            }
        });

        voiceView.setVoiceListener(new ESelectVoiceView.VoiceListener() {
            // Slider values go straight to the manager; rebuildTimeline reads them again from the
            // view after each rebuild.
            @Override
            public void musicProgressChanged(int progress) {
                timelineManager.setAudioVolume(progress);
            }

            @Override
            public void audioProgressChanged(int progress) {
                timelineManager.setOriginalVolume(progress);
            }
        });
        playBar.setPlayBarSeekProgressChanged(new NvsPlayBar.OnSeekProgressListener() {
            // Updates the menu playhead with the seek progress unless the player reports both
            // paused and playing.
            @Override
            public void onSeekProgress(long progress) {
                if (!playerView.isPaused() || !playerView.isPlaying()) {
                    bottomMenu.onPlayheadChanged(progress);
                }
            }
        });

        toolBar.setEditTabsVisible(hasSelectedRes, hasSplitCaptions);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.efilm_edit_compound_activity;
    }

    /**
     * playerView is found before playBar.setPlayerView, and the font view's callback is set here
     * so it is ready before any caption is bound.
     */
    @Override
    protected void initViews() {
        backButton = findViewById(R.id.ivBack);
        playerView = findViewById(R.id.nvsPlayer);
        playBar = findViewById(R.id.playBar);
        generateButton = findViewById(R.id.tvGenerate);
        playBar.setPlayerView(playerView);
        toolBar = findViewById(R.id.toolbar);
        bottomMenu = findViewById(R.id.nvsBottomView);
        voiceView = findViewById(R.id.voiceSetView);
        fontStyleView = findViewById(R.id.fontStyleView);
        fontStyleView.setViewCallback(fontStyleCallback);
    }

}
