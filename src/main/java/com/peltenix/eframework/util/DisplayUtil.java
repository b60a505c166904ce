/*
 * Converts dp to pixels and reports screen density and screen short and long sides. The metrics
 * are cached in static fields, filled lazily on first use. Overloads without a Context use
 * BaseApplication's application. Also reads the Wi-Fi MAC address, falling back to the wlan0 sysfs
 * file when the Wi-Fi manager gives none.
 */
package com.peltenix.eframework.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.peltenix.eframework.app.BaseApplication;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DisplayUtil {
	/**
	 * A value of 0 means "not loaded yet". Each getter reloads while its own field is 0, and
	 * initDisplayMetrics fills all three fields together.
	 */
	private static float density;
	private static int screenShortSide;
	private static int screenLongSide;

	public static float getDensity() {
		return getDensity(BaseApplication.getApplication());
	}

	public static float getDensity(Context context) {
		if (density == 0) {
			initDisplayMetrics(context);
		}
		return density;
	}

	public static float dpToPxFloat(float dp) {
		return dpToPxFloat(BaseApplication.getApplication(), dp);
	}
	public static float dpToPxFloat(Context context, float dp) {
		if (density == 0) {
			initDisplayMetrics(context);
		}
		return dp * density;
	}

	public static int dpToPx(float dp) {
		return dpToPx(BaseApplication.getApplication(), dp);
	}

	public static int dpToPx(Context context, float dp) {
		if (density == 0) {
			initDisplayMetrics(context);
		}
		// Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5 = 28.
		return (int) (dp * density + 0.5f);
	}
	public static String getMacAddress() {
		String macAddress = null;
		try {
			WifiManager wifiMgr = (WifiManager) BaseApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			LogUtil.debug(e.getMessage());
		}

		// The fallback runs for both a null and an empty result. It takes only the first line of
		// the file, with whitespace trimmed.
		if (TextUtils.isEmpty(macAddress)) {
			// 读取wlan0网卡的地址
			String str = "";
			try {
				Process process = Runtime.getRuntime().exec(
						"cat /sys/class/net/wlan0/address ");
				InputStreamReader ir = new InputStreamReader(process.getInputStream());
				LineNumberReader input = new LineNumberReader(ir);

				for (; null != str; ) {
					str = input.readLine();
					if (str != null) {
						macAddress = str.trim();// 去空格
						break;
					}
				}
				// 关闭读取流并结束进程，destroy 同时关闭进程的其余流
				input.close();
				process.destroy();
			} catch (IOException ex) {
			}
		}

		return macAddress;
	}
	public static int getScreenShortSide() {
		return getScreenShortSide(BaseApplication.getApplication());
	}

	public static int getScreenShortSide(Context context) {
		if (screenShortSide == 0) {
			initDisplayMetrics(context);
		}
		return screenShortSide;
	}

	public static int getScreenLongSide() {
		return getScreenLongSide(BaseApplication.getApplication());
	}

	public static int getScreenLongSide(Context context) {
		if (screenLongSide == 0) {
			initDisplayMetrics(context);
		}
		return screenLongSide;
	}

	private static void initDisplayMetrics(Context context) {
		// The application context is used so the metrics do not depend on the calling activity.
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		density = dm.density;
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// Sides are orientation-independent: 2340 by 1080 in landscape still gives a short side of
		// 1080 and a long side of 2340.
		if (width > height) {
			screenShortSide = height;
			screenLongSide = width;
		} else {
			screenShortSide = width;
			screenLongSide = height;
		}
	}
}
