/*
 * Debug logging behind a flag, and a mobile number check handed to StringHelper.
 */
package com.example.warmcommunication.view;

import android.util.Log;

import com.dorrivex.NuanTalk.Helper.StringHelper;

public class Constants {

	private static final String TAG = "Constants";

	/** output 为 true 时输出日志 */
	public static void export(String msg, boolean output) {
		if (output) {
			// Every message is logged under the tag "Constants".
			Log.d(TAG, msg);
		}
	}

	/** 是否为手机号码 */
	public static boolean isMobileNO(String mobiles) {
		return StringHelper.checkPhoneNumber(mobiles);
	}
}
