/*
 * Both methods pass the text to StringHelper.md5, so they give the same result for the same input.
 */
package com.example.warmcommunication.encryption;

import com.dorrivex.NuanTalk.Helper.StringHelper;

/**
 * MD5：ToMD5 用于请求的 sign，ToMD 用于密码；两者都是 32 位小写十六进制
 */
public class MD5Util {

	public static String ToMD5(String text) {
		return StringHelper.md5(text);
	}

	public static String ToMD(String password) {
		return StringHelper.md5(password);
	}
}
