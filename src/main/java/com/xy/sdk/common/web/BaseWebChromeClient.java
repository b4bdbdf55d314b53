/*
 * Handles page file-upload requests. It stores the WebView's callback in a static field and opens
 * a system chooser limited to images, using XYConfig.FILE_CHOOSER_REQUEST_CODE. The activity's
 * result handling must deliver the chosen Uri to whichever of uploadCallback or
 * uploadCallbackArray is set.
 */
package com.xy.sdk.common.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.xy.sdk.common.bean.XYConfig;

public class BaseWebChromeClient extends WebChromeClient {
    /**
     * Static, so it is shared by every instance, and a newer request replaces an unanswered one.
     */
    public static ValueCallback<Uri> uploadCallback;//文件上传回调
    private Activity activity;
    public static ValueCallback<Uri[]> uploadCallbackArray;//文件上传回调 5.0

    public BaseWebChromeClient(Activity activity){
        this.activity = activity;
    }
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        uploadCallbackArray = filePathCallback;
        startFileChooser(this.activity);
        // Returning true tells the WebView that the result will come back through
        // filePathCallback.
        return true;
    }
    /**
     * 调起文件选择器 3.0+
     * @param uploadMsg
     * @param acceptType
     * @param capture
     */
    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){
        uploadCallback = uploadMsg;
        startFileChooser(this.activity);
    }
    /**
     * 调起文件选择器
     */
    private void startFileChooser(Activity activity) {
        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only image MIME types are offered, whatever the page asked for in acceptType or
        // fileChooserParams.
        galleryIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");
        activity.startActivityForResult(chooserIntent,XYConfig.FILE_CHOOSER_REQUEST_CODE);
    }
}
