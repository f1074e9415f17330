/*
 * Hides the dialog's loading view once a page finishes loading. It sends CLOSE_LOADING to the
 * dialog's handler instead of touching the views directly.
 */
package com.dataeye.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PopDialogWebViewClient extends WebViewClient {
    final PopDialog dialog;

    PopDialogWebViewClient(PopDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // 页面加载完成，关闭loading
        dialog.handler.sendEmptyMessage(PopDialog.CLOSE_LOADING);
    }
}
