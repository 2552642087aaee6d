package com.dorrivex.NuanTalk.Helper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapHelper {

    /**
     * Decodes a local image no larger than the screen needs. Returns null when it cannot be read.
     */
    public static Bitmap getBitmapFromFile(String path) {
        DisplayMetrics dm = ContextHelper.getContext().getResources().getDisplayMetrics();
        return getBitmapFromFile(path, dm.widthPixels, dm.heightPixels);
    }

    /**
     * Decodes a local image, halving it while it stays at least reqWidth by reqHeight. A size of
     * 0 sets no limit on that side.
     */
    public static Bitmap getBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int sampleSize = 1;
        while ((reqWidth <= 0 || options.outWidth / (sampleSize * 2) >= reqWidth)
                && (reqHeight <= 0 || options.outHeight / (sampleSize * 2) >= reqHeight)
                && (reqWidth > 0 || reqHeight > 0)) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Copies an image file. Returns whether the copy was written whole.
     */
    public static boolean save(File src, File dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            dest.delete();
            return false;
        }
    }

    /**
     * Writes a bitmap to a file: PNG when it has transparency, JPEG otherwise. A null bitmap
     * writes nothing.
     */
    public static boolean save(Bitmap bitmap, File dest) {
        if (bitmap == null) return false;
        boolean saved = false;
        try (OutputStream out = new FileOutputStream(dest)) {
            Bitmap.CompressFormat format = bitmap.hasAlpha() ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            saved = bitmap.compress(format, 90, out);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!saved) dest.delete();
        return saved;
    }
}
