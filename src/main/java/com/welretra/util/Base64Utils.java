/*
 * Decodes Base64 text and writes the bytes to a file, reporting success as a boolean instead of
 * throwing.
 */
package com.welretra.util;

import android.util.Base64;

import java.io.FileOutputStream;

public class Base64Utils {

    /**
     * 把 Base64 编码的图片写成文件, 成功返回 true
     */
    public static boolean generateImage(String base64, String destPath) {
        try {
            // Malformed Base64 throws here; like a file error, it is caught and gives false.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            FileOutputStream out = new FileOutputStream(destPath);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
