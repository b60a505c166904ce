/*
 * Action panel for one video. The with* setters store the path, id and name, then each button tap
 * runs the matching action through a VideoActionHandler and asks the owner to dismiss the panel
 * through OperateListener. Share and copy are shown only when the global config exists and allows
 * sharing. Copy and save first check the storage read permission. Delete goes through a
 * confirmation dialog that reports the finished id, and rename opens an activity when the context
 * is one.
 */
package com.peltenix.redediting.views;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.peltenix.ebusinessbase.config.ConfigManager;
import com.peltenix.ebusinessbase.dialog.DeleteDialog;
import com.peltenix.ebusinessbase.net.ConfigVO;
import com.peltenix.ebusinessbase.views.VideoActionHandler;
import com.peltenix.ebusinessbase.views.VideoActionListener;
import com.peltenix.efilmeditcore.edit.RenameActivity;
import com.peltenix.eframework.permission.PermissionManager;
import com.peltenix.eframework.util.ClickUtils;
import com.peltenix.eframework.util.FileUtil;
import com.peltenix.eframework.util.ToastUtils;
import com.peltenix.redediting.R;

/**
 * 视频操作View
 */
public class VideoOperateView extends RelativeLayout implements View.OnClickListener {

    private String videoId; // 视频id
    private String videoName; // 视频名称
    /**
     * The path is used by copy and save; the id by share, delete, rename and onFinish; the name by
     * share and rename.
     */
    private String videoPath; // 视频地址

    private Button saveButton;
    private Button copyButton;
    private Button shareButton;
    private Button renameButton;
    private Button deleteButton;
    private Button closeButton;
    private VideoActionListener fileActions;
    private OperateListener operateListener; // 点击完成监听
    /**
     * Created on the first delete tap and reused afterwards, keeping the single confirm listener
     * built at that time.
     */
    private DeleteDialog deleteDialog;

    public VideoOperateView(Context context) {
        this(context, null);
    }

    public VideoOperateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoOperateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupView(context);
    }

    private void bindClicks() {
        copyButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        renameButton.setOnClickListener(this);
        // closeButton has no branch in onClick, so a tap on it only reaches the final
        // notifyDismiss.
        closeButton.setOnClickListener(this);
    }


    private void setupView(Context context) {
        // Inflated into this view, so bindViews finds the buttons among its children; bindViews
        // must run before bindClicks, which uses those fields.
        View rootView = LayoutInflater.from(context).inflate(R.layout.home_operate_view, this, true);
        bindViews(rootView);
        bindClicks();
        fileActions = new VideoActionHandler();
        ConfigVO configVO = ConfigManager.getInstance().getConfig();
        // 没有配置或不允许分享时隐藏分享和复制
        boolean isVisible = configVO != null && configVO.getIsShare();
        // With configVO null or isShare false, both share and copy become GONE.
        int visibility = isVisible ? VISIBLE : GONE;
        shareButton.setVisibility(visibility);
        copyButton.setVisibility(visibility);
    }

    /**
     * 绑定control 到Java 代码
     */
    private void bindViews(View root) {
        saveButton = root.findViewById(R.id.buttonSave);
        copyButton = root.findViewById(R.id.buttonCopy);
        shareButton = root.findViewById(R.id.buttonShare);
        renameButton = root.findViewById(R.id.buttonRename);
        deleteButton = root.findViewById(R.id.buttonDelete);
        closeButton = root.findViewById(R.id.buttonClose);
    }

    /***
     * 通知关闭view
     */
    private void notifyDismiss() {
        if (operateListener != null) {
            operateListener.onDismiss();
        }
    }

    /**
     * 通知弹窗完成操作
     */
    private void notifyFinish() {
        if (operateListener != null) {
            // videoId is whatever withId last set, so onFinish receives null if withId was never
            // called.
            operateListener.onFinish(videoId);
        }
    }

    /**
     * 参数未使用，直接返回自身
     */
    public VideoOperateView withPlaceholder(String path) {
        return this;
    }

    /**
     * 设置 视频 地址
     */
    public VideoOperateView withPath(String path) {
        this.videoPath = path;
        return this;
    }

    /**
     * 设置 操作视频 id
     */
    public VideoOperateView withId(String id) {
        this.videoId = id;
        return this;
    }

    /**
     * 设置视频名称
     */
    public VideoOperateView withName(String name) {
        this.videoName = name;
        return this;
    }


    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v)) {
            // A tap reported as too fast returns here, before any action and before notifyDismiss.
            return;
        }
        if (v == copyButton) {
            // 判断是否有权限
            if (!PermissionManager.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ToastUtils.showBottomToast("权限不足,请在应用页面设置SD卡读写权限");
                // Without the permission the action is skipped, and dismissing here then returning
                // keeps dismiss to a single call.
                notifyDismiss();
                return;
            }
            fileActions.copyLink(v.getContext(), videoPath);
        } else if (v == shareButton) {
            // The video name is passed for both text parameters, and the launcher icon decoded
            // from resources is passed as the image.
            fileActions.share(v.getContext(), videoId, videoName, videoName, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round));
        } else if (v == deleteButton) {
            // 删除
            if (deleteDialog == null) {
                deleteDialog = new DeleteDialog(getContext());
                deleteDialog.setConfirmListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog closes first, then onFinish gets the id before
                        // fileActions.delete runs for it.
                        deleteDialog.dismiss();
                        // 通知完成并删除文件
                        notifyFinish();
                        fileActions.delete(videoId);
                    }
                });
            }
            deleteDialog.showMessage("删除视频", "删除将无法恢复，确定要删除创作吗？");
        } else if (v == renameButton) {
            Context context = v.getContext();
            if (context instanceof Activity) {
                // With a context that is not an Activity nothing is started, and the tap only
                // dismisses the panel.
                RenameActivity.startRename((Activity) context, videoName, videoId);
            }
        } else if (v == saveButton) {
            // 判断是否有权限
            if (!PermissionManager.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                ToastUtils.showBottomToast("权限不足,请在应用页面设置SD卡读写权限");
                notifyDismiss();
                return;
            }
            String fileName = FileUtil.getFileName(videoPath);
            // download adds the url's suffix itself
            if (fileName.lastIndexOf('.') > 0) {
                // Only the last extension is dropped: "clip.v2.mp4" gives "clip.v2". A name with
                // no dot, or with its only dot at index 0 such as ".mp4", is kept whole because
                // lastIndexOf must be above 0.
                fileName = fileName.substring(0, fileName.lastIndexOf('.'));
            }
            fileActions.download(v.getContext(), videoPath, fileName);
        }
        // Every tap dismisses here, once, including copy, share, delete, rename and close; the
        // delete dialog stays up on its own.
        notifyDismiss();
    }

    public void setShareVisibility(int visibility) {
        // Affects only the share button; copy keeps the visibility set from the config in
        // setupView.
        shareButton.setVisibility(visibility);
    }


    public void setViewCallback(OperateListener callback) {
        this.operateListener = callback;
    }


    /**
     * 操作监听接口
     */
    public interface OperateListener {

        /**
         * 关闭view
         */
        void onDismiss();

        /**
         * 完成一系列操作
         *
         * @param id 操作完的id
         */
        void onFinish(String id);
    }
}
