/*
 * Classifies the active network into the codes 0-4 documented on getNetworkType, using Android's
 * ConnectivityManager. Each helper queries the active network again on its own, so a single
 * classification may read it several times.
 */
package com.solverex.ai.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
	/**
	 * @return 0-无网络，1-WIFI，2-移动网络，3-高速移动网络，4-其他
	 */
	public static int getNetworkType(Context context) {
		// A connection that is neither Wi-Fi nor mobile, such as Ethernet, falls through to 4.
		if (isConnected(context)) {
			if (isWifi(context)) {
				return 1;
			} else if (isMobile(context)) {
				// Mobile gives 3 when the subtype counts as high speed, for example LTE, and 2
				// otherwise, for example EDGE.
				if (isHighSpeedMobile(context)) {
					return 3;
				} else {
					return 2;
				}
			}
		} else {
			return 0;
		}
		return 4;
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return connectivityManager.getActiveNetworkInfo();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// A null active network counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static boolean isMobile(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isHighSpeedMobile(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null
				&& info.isConnected()
				&& isHighSpeedSubtype(info.getType(), info.getSubtype());
	}

	/**
	 * @param type    网络类型
	 * @param subtype 移动网络子类型
	 * @return 是否为高速网络
	 */
	public static boolean isHighSpeedSubtype(int type, int subtype) {
		// Wi-Fi always counts as high speed. For mobile, the subtypes that return false and any
		// subtype not listed count as slow. Any other network type returns false.
		if (type == ConnectivityManager.TYPE_WIFI) {
			return true;
		}
		if (type == ConnectivityManager.TYPE_MOBILE) {
			switch (subtype) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_IDEN:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			default:
				return false;
			}
		}
		return false;
	}

}
