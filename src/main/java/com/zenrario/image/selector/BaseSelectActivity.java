package com.zenrario.image.selector;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 选图页: 从相册选一张图, 复制到缓存目录, 以 RESULT_OK 和 "select_result"(文件路径列表) 返回
 */
public class BaseSelectActivity extends Activity {

    /** boolean, true 只选一张; 相册每次只选一张 */
    public static final String EXTRA_SINGLE = "extra_single";
    /** 最多可选张数 */
    public static final int IMAGE_MAX_SIZE = 9;

    private static final int REQUEST_PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches the picker only on a fresh start; a recreated activity (for example after
        // rotation) is already waiting for the first picker's result and must not open a second
        // one.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, a null intent or an intent without a Uri skips the copy, so finish()
        // runs with no result set and the caller gets RESULT_CANCELED.
        if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // The millisecond timestamp keeps each copy under its own name, so an earlier pick's
            // file is not overwritten.
            File file = new File(getCacheDir(), "select_" + System.currentTimeMillis() + ".jpg");
            try {
                InputStream in = getContentResolver().openInputStream(data.getData());
                try {
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                        }
                    } finally {
                        // The output stream is closed before the input stream, and both finally
                        // blocks run even when a read or write throws.
                        out.close();
                    }
                } finally {
                    in.close();
                }
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(file.getAbsolutePath());
                Intent result = new Intent();
                result.putStringArrayListExtra("select_result", paths);
                setResult(RESULT_OK, result);
            } catch (Exception e) {
                // On a failed copy setResult is never reached, so the caller sees RESULT_CANCELED.
                e.printStackTrace();
            }
        }
        finish();
    }
}
