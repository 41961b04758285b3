/*
 * Builds black-and-white QR code bitmaps with ZXing, saves a bitmap as a JPEG and registers it
 * with the gallery, and frees bitmaps. The three methods share no state. recycled should come
 * after any save, because a recycled bitmap can no longer be compressed.
 */
package com.welretra.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.welretra.comm.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

public class QRcodeUtils {

    /**
     * 内容编码为 width x height 的黑白二维码, 失败返回 null
     */
    public static Bitmap createQRImage(String content, int width, int height) {
        try {
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            // Without the UTF-8 hint, non-Latin content would be encoded with the library's
            // default character set.
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
            // Pixels are stored row by row, so pixel (x, y) sits at index y * width + x; with
            // width 200, (5, 2) is at 405.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void recycled(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            // Null and already recycled entries are skipped, so any mix of bitmaps can be passed.
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 存为 Contents.HOME_DIR 下的 JPEG, 再加入系统相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        try {
            File dir = new File(Contents.HOME_DIR);
            // If the directory cannot be made, opening the stream below fails and the method
            // returns false.
            dir.mkdirs();
            // A millisecond timestamp in the name keeps successive saves from overwriting each
            // other.
            String fileName = "qrcode_" + System.currentTimeMillis() + ".jpg";
            File file = new File(dir, fileName);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(), fileName, null);
            // The scan broadcast asks the media scanner to index the saved file so that gallery
            // apps list it.
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
