/*
 * Turns a bitmap into one line of Base64 text holding its JPEG bytes, so it can be sent as a text
 * form field.
 */
package com.example.warmcommunication.picture;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

public class BitmapTo {

	/** 图片转为 JPEG 后的 Base64 文本（不换行），作为表单字段上传 */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 90 of 100; the in-memory stream needs no closing.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
