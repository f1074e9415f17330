/*
 * Shows each JavaScript alert from the dialog's page as a short toast in the dialog's context,
 * then returns whatever the default WebChromeClient handling returns.
 */
package com.dataeye.activity;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Toast;

class PopDialogChromeClient extends WebChromeClient {
    final PopDialog dialog;

    PopDialogChromeClient(PopDialog dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message,
                             JsResult result) {
        Toast.makeText(dialog.mContext, message, Toast.LENGTH_SHORT).show();
        return super.onJsAlert(view, url, message, result);
    }

}
