/*
 * ProgressWebView fills exactly one of the two callbacks and leaves the other null: uploadMsg on
 * the older single-Uri path, uploadMsgL on the Uri[] path. The receiver checks which one is set.
 * acceptType is the first accepted type, or empty when there is none.
 */
package com.valnoto.fangshangov.model;

import android.net.Uri;
import android.webkit.ValueCallback;

/**
 * 网页选择文件的请求，交给Activity处理
 */
public class OpenFileChooserModel {
    private ValueCallback<Uri> uploadMsg;
    private ValueCallback<Uri[]> uploadMsgL;
    private String acceptType;
    private boolean isCaptureEnabled;

    public OpenFileChooserModel(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> uploadMsgL, String acceptType, boolean isCaptureEnabled) {
        this.uploadMsg = uploadMsg;
        this.uploadMsgL = uploadMsgL;
        this.acceptType = acceptType;
        this.isCaptureEnabled = isCaptureEnabled;
    }

    public ValueCallback<Uri> getUploadMsg() {
        return uploadMsg;
    }

    public ValueCallback<Uri[]> getUploadMsgL() {
        return uploadMsgL;
    }

    public String getAcceptType() {
        return acceptType;
    }

    public boolean getIsCaptureEnabled() {
        return isCaptureEnabled;
    }
}
