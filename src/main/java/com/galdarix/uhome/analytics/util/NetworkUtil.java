/*
 * Static helpers that read device and app state for the analytics code: network connectivity and
 * type, package version and manifest meta-data, a formatted local timestamp, and the SDK version
 * stored in PrefsStore. They also log a protobuf message with appkey lines masked. None of them
 * share mutable state, and errors are caught and logged or turned into defaults rather than
 * thrown, except where noted.
 */
package com.galdarix.uhome.analytics.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.protobuf.GeneratedMessage;
import com.galdarix.library.common.logger.uSDKLogger;
import com.galdarix.library.common.util.AndroidDeviceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Network Util
 */
public class NetworkUtil {

	/**
	 * The array index equals the int returned by TelephonyManager.getNetworkType, so its order
	 * must not change. Index 0 also serves as the fallback name.
	 */
	private final static String[] NETWORK_TYPES = { "UNKNOWN", // 0x00000000
			"GPRS", // 0x00000001
			"EDGE", // 0x00000002
			"UMTS", // 0x00000003
			"CDMA", // 0x00000004
			"EVDO_0", // 0x00000005
			"EVDO_A", // 0x00000006
			"1xRTT", // 0x00000007
			"HSDPA", // 0x00000008
			"HSUPA", // 0x00000009
			"HSPA", // 0x0000000a
			"iDen", // 0x0000000b
			"EVDO_B", // 0x0000000c
			"LTE", // 0x0000000d
			"eHRPD", // 0x0000000e
			"HSPA+", // 0x0000000f
			"GSM", // 0x00000010
			"TD_SCDMA", // 0x00000011
			"IWLAN" // 0x00000012
	};

	/**
	 * Get SDK version
	 * 
	 * @param context
	 * @return SDK version
	 */
	public static String getSdkVersion(Context context) {
		// Returns an empty string when the "u_sdk_ver" key has never been stored.
		return PrefsStore.getInstance(context).getString("u_sdk_ver", "");
	}

	/**
	 * Checks whether the INTERNET permission is granted and a network is connected
	 * 
	 * @param con
	 *            context
	 * @return result
	 */
	public static boolean isNetworkAvailable(Context con) {
		boolean result = false;
		// The permission is checked first, so a missing INTERNET permission gives false without
		// touching ConnectivityManager.
		if (AndroidDeviceUtil.hasPermission(con, "android.permission.INTERNET")) {
			ConnectivityManager cm = (ConnectivityManager) con
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (null != info && info.isConnected()) {
				result = true;
			} else {
				uSDKLogger.e("Network error");
			}
		} else {
			uSDKLogger.e("lost----> android.permission.INTERNET");
		}
		return result;
	}

	public static boolean logProtoMessage(GeneratedMessage msg) {
		try {
			String msgString = msg.toString();
			if (TextUtils.isEmpty(msgString)) {
				uSDKLogger.w("nothing to show");
				return false;
			}
			// The limit of 10 yields at most ten pieces, and the tenth holds all remaining text,
			// newlines included.
			String[] token = msgString.split("\n", 10);
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < token.length; i++) {
				String line = token[i];

				// A line containing "appkey" is replaced by a fixed masked line. The last piece is
				// never replaced, because it may hold many lines of further content.
				if (line.contains("appkey") && i < (token.length - 1)) {
					sb.append("  appKey: \"????\" \n");
				} else {
					sb.append(line).append("\n");
				}
			}
			uSDKLogger.d("protobuf send :\n" + sb.toString());
			return true;
		} catch (Exception e) {
			uSDKLogger.w(
					"protobuf to string fail! is confuse the class extend GeneratedMessage? -> %s",
					e);
		}
		return false;
	}

	/**
	 * A new formatter is built on each call. The result shows local time to the millisecond, with
	 * English locale digits.
	 */
	public static String currentTimestamp() {
		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.ENGLISH);
		return sdf.format(date);
	}

	/**
	 * Returns "UNKNOWN" when there is no active network, "WIFI" for Wi-Fi, a NETWORK_TYPES name
	 * for mobile, and otherwise the system's type name for the connection.
	 */
	public static String getNetworkType2(Context context) {
		String networkType = NETWORK_TYPES[0];
		NetworkInfo ni = getActiveNetworkInfo2(context);

		if(ni != null) {
			if(ni.getType() == ConnectivityManager.TYPE_MOBILE) {
				networkType = getMobileNetworkType(context);
			} else if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
				networkType = "WIFI";
			} else {
				networkType = ni.getTypeName();
			}
		}

		return networkType;
	}

	private  static NetworkInfo getActiveNetworkInfo2(Context context) {
		NetworkInfo info = null;

		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cm.getActiveNetworkInfo();
		} catch (Exception e) {
			uSDKLogger.d("Get network info error", e);
		}

		return info;
	}

	private static String getMobileNetworkType(Context context) {
		int networkType = 0;

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			networkType = tm.getNetworkType();
		} catch (Exception e) {
			uSDKLogger.d("Get mobile network type error", e);
		}

		// A failed lookup leaves 0, which maps to "UNKNOWN". A value past the table, such as 20,
		// also gives "UNKNOWN" rather than an index error.
		if(networkType >= 0 && networkType < NETWORK_TYPES.length) {
			return NETWORK_TYPES[networkType];
		} else {
			return NETWORK_TYPES[0];
		}
	}

	/**
	 * A null context gives 0, and an empty or null packageName means the caller's own package. An
	 * unknown package also gives 0.
	 */
	public static int getVersionCode(Context context, String packageName) {
		int version = 0;
		if (context == null) {
			return version;
		}

		PackageManager pm = context.getPackageManager();

		try {
			version = pm.getPackageInfo(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// unknown package: version stays 0
		}

		return version;
	}

	public static String getVersionName(Context context, String packageName) {
		PackageManager pm = context.getPackageManager();
		String version = "0.0.0";

		try {
			version = pm.getPackageInfo(packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			uSDKLogger.w("to string for get activity Version name fail! -> %s", e);
		}

		return version;
	}

	public static Bundle getManifestBundle(Context context) {
		PackageManager pm = context.getPackageManager();

		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return appInfo.metaData;
		} catch (PackageManager.NameNotFoundException e) {
			uSDKLogger.w("getManifestBundle excp -> %s", e);
			return null;
		}
	}

	public static String getManifestValue(Context context, String key) {
		Bundle bundle = getManifestBundle(context);
		// A present bundle turns any value into a string, so a missing key yields the text "null".
		// A missing bundle yields "".
		return bundle != null ? bundle.get(key) + "" : "";
	}

}
