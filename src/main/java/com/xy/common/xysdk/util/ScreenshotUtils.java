/*
 * Captures an activity's window as a bitmap through the decor view's drawing cache. It saves
 * bitmaps as JPEG files in an "xyyou" folder under external storage. After saving it broadcasts a
 * media scan so the gallery picks up the new file.
 */
package com.xy.common.xysdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

public class ScreenshotUtils {

    /**
     * 截屏
     */
    public static Bitmap captureScreen(Activity activity) {
        // 开启DecorView的绘制缓存，从缓存中复制出一个Bitmap
        View decorView = activity.getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap drawingCache = decorView.getDrawingCache();
        Bitmap bitmap = null;
        if (null != drawingCache) {
            // Copies the cache at the measured size so the bitmap stays usable after the cache is
            // destroyed below; a null cache returns null.
            bitmap = Bitmap.createBitmap(drawingCache, 0, 0, decorView.getMeasuredWidth(), decorView.getMeasuredHeight());
        }
        decorView.setDrawingCacheEnabled(false);
        decorView.destroyDrawingCache();
        return bitmap;
    }

    /**
     * 保存图片
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap) {
        String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "xyyou";
        File file = new File(dir);
        if (!file.exists()) {
            // mkdir creates only this last directory and its result is not checked; if the folder
            // is still missing, opening the stream throws and the method returns false.
            file.mkdir();
        }
        boolean isCreateSuccess = false;
        // The millisecond timestamp gives each save a distinct name, xyyou<millis>.jpg.
        String fileName = "xyyou" + System.currentTimeMillis() + ".jpg";
        File iconfile = new File(file, fileName);
        FileOutputStream fos;
        try {
            fos = new FileOutputStream(iconfile);
            // JPEG quality is 60 of 100; compress's result becomes the return value, and any
            // exception below turns it into false.
            isCreateSuccess = bitmap.compress(Bitmap.CompressFormat.JPEG, 60, fos);
            fos.flush();
            fos.close();
            Uri uri = Uri.fromFile(iconfile);
            //通知图库更新
            Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
            context.sendBroadcast(scannerIntent);
        } catch (Exception e) {
            isCreateSuccess = false;
            e.printStackTrace();
        }
        return isCreateSuccess;
    }
}
