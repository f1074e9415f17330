/*
 * Hides a PopDialog's spinner when CLOSE_LOADING arrives on its looper, which PopDialog sets to
 * the main looper; other codes are ignored, and because dispatchMessage is overridden, posted
 * Runnables are not run.
 */
package com.dataeye.activity;

import android.os.Looper;
import android.os.Message;
import android.view.View;

class PopDialogHandler extends android.os.Handler{
    final PopDialog dialog;

    PopDialogHandler(PopDialog dialog, Looper looper){
        super(looper);
        this.dialog = dialog;
    }

    @Override
    public void dispatchMessage(Message msg)
    {
        switch(msg.what) {
            case PopDialog.CLOSE_LOADING:
                if (dialog.loading != null) {
                    dialog.loading.setVisibility(View.GONE);
                }
                break;
            default: break;
        }
    }

}
