package com.peltenix.eframework.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenix.eframework.R;
import com.peltenix.eframework.app.BaseApplication;

/**
 * <pre>
 *     @desp : 弹框辅助类
 * </pre>
 */
public class ToastUtils {

    /**
     * Used as the log tag when a toast cannot be shown.
     */
    private static final String TAG = "com.peltenix.eframework.util.ToastUtils";

    /**
     * The same Toast and views are reused by every bottom and center toast, so a new message
     * replaces the text of the previous one.
     */
    private static Toast toast;

    private static TextView messageView;

    private static TextView titleView;

    private static View toastView;

    /**
     * Computed once when the class loads; bottom toasts sit 30 density-independent pixels above
     * the bottom edge.
     */
    private static int yOffset = (int) (30 * DisplayUtil.getDensity());

    /**
     * The network hint keeps its own toast and layout, apart from the shared toast.
     */
    private static Toast networkToast = null;

    private static View networkView = null;


    /**
     * Builds the shared toast and its views once from the application context, then on every call
     * hides the title and shows the view, so callers can only set the message.
     */
    public static void initToast() {
        if (toast == null) {
            LayoutInflater inflater = LayoutInflater.from(BaseApplication.getApplication().getApplicationContext());
            toastView = inflater.inflate(R.layout.common_widget_toast_view, null);
            messageView = toastView.findViewById(R.id.toast_text);
            ToastUtils.titleView = toastView.findViewById(R.id.toast_title);
            toast = new Toast(BaseApplication.getApplication().getApplicationContext());
            toast.setView(toastView);
        }
        if (ToastUtils.titleView != null) {
            ToastUtils.titleView.setVisibility(View.GONE);
        }
        toastView.setVisibility(View.VISIBLE);
    }

    /**
     * 显示底部Toast
     *
     * @param message 消息提示
     */
    public static void showBottomToast(String message) {
        try {
            showBottomToast(message, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    /**
     * 显示弹框Toast
     *
     * @param message 弹框消息
     * @param time    持续时间
     */
    public static void showBottomToast(String message, int time) {
        // A null or empty message shows nothing.
        if (TextUtils.isEmpty(message)) return;
        try {
            int checkTime = time;
            // Only LENGTH_SHORT (0) and LENGTH_LONG (1) are kept; any other value, such as 3500,
            // falls back to LENGTH_SHORT.
            if (time < Toast.LENGTH_SHORT || time > Toast.LENGTH_LONG) {
                checkTime = Toast.LENGTH_SHORT;
            }
            initToast();
            toast.setDuration(checkTime);
            messageView.setText(message);
            // Gravity is set on each call because center toasts move the same toast to the middle
            // of the screen.
            toast.setGravity(Gravity.BOTTOM, 0, yOffset);
            toast.show();
        } catch (Exception e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    /**
     * 显示网络断开提示
     */
    public static void showNetworkHint() {
        if (networkToast == null) {
            Context context = BaseApplication.getApplication().getApplicationContext();
            LayoutInflater inflater = LayoutInflater.from(context);
            View layout = inflater.inflate(R.layout.common_network_hint_layout, null);
            TextView tv = layout.findViewById(R.id.tv_network_hint);
            // The text view's LayoutParams object is widened to DisplayUtil.getScreenLongSide()
            // and that same object is then set on the root layout.
            ViewGroup.LayoutParams params = tv.getLayoutParams();
            params.width = DisplayUtil.getScreenLongSide();
            layout.setLayoutParams(params);
            Toast toast = new Toast(context);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setView(layout);
            networkToast = toast;
            networkView = layout;
        }
        // Building the toast happens outside this try, so a failure there is thrown to the caller,
        // while a failure to show is logged.
        try {
            networkView.setVisibility(View.VISIBLE);
            networkToast.show();
        } catch (Throwable e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    /**
     * @param msg : 中间部分提示message
     */
    public static void showCenterToast(String msg) {
        try {
            showCenterToast(msg, Toast.LENGTH_SHORT);
        } catch (Exception e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }

    /**
     * @param msg  : 中间部分提示message
     * @param time : 持续时间
     */
    public static void showCenterToast(String msg, int time) {
        try {
            // The duration is clamped as in showBottomToast, but here the message is not checked
            // for null or empty.
            int checkTime = time;
            if (time < Toast.LENGTH_SHORT || time > Toast.LENGTH_LONG) {
                checkTime = Toast.LENGTH_SHORT;
            }
            initToast();
            messageView.setText(msg);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.setDuration(checkTime);
            toast.show();
        } catch (NullPointerException e) {
            LogUtil.debug(TAG, e.getMessage());
        }
    }
}
