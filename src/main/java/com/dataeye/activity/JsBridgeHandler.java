/*
 * Shows or hides DCActivityJsBridge's static loading indicator on this handler's looper thread for
 * START_LOADING and STOP_LOADING; other codes are ignored.
 */
package com.dataeye.activity;

import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 用于界面UI调整
 */
class JsBridgeHandler extends android.os.Handler{
	
	JsBridgeHandler(Looper looper){
		super(looper);
	}

    @Override  
    public void dispatchMessage(Message msg)  
    {  
    	// dispatchMessage is overridden, so Runnables posted here are never run; the null check
    	// covers an indicator not yet built.
    	switch(msg.what) {
    	    case DCActivityJsBridge.STOP_LOADING:
    	    	if(DCActivityJsBridge.loading != null){
    	    		DCActivityJsBridge.loading.setVisibility(View.GONE);
    	    	}
            	break;
    	    case DCActivityJsBridge.START_LOADING:
    	    	if(DCActivityJsBridge.loading != null){
    	    		DCActivityJsBridge.loading.setVisibility(View.VISIBLE);
    	    	}
            	break;
    		default: break;
    	}
    }
	
}
