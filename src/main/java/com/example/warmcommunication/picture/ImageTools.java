/*
 * Deletes one photo file, given its folder and name, and does nothing when no such file is there.
 */
package com.example.warmcommunication.picture;

import java.io.File;

public class ImageTools {

	/** 删除目录 path 下名为 fileName 的照片（存在时） */
	public static void deletePhotoAtPathAndName(String path, String fileName) {
		File file = new File(path, fileName);
		// isFile also skips a folder of that name.
		if (file.isFile()) {
			file.delete();
		}
	}
}
