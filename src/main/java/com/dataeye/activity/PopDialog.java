/*
 * Shows an activity web page in a dialog. showDialog calls initView, which sizes and animates the
 * window from a DCActivityConfig and builds a transparent root holding a centered content box with
 * a spinner and a WebView. It then adds close and back buttons, registers two JavaScript bridges
 * and loads the URL, and show() displays the result. The close button dismisses the dialog, while
 * back moves through web history. PopDialogHandler hides the spinner on the main thread. Screen
 * size is measured in the constructor and kept in static fields shared by every instance.
 */
package com.dataeye.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dataeye.activity.core.SdkUtil;

public class PopDialog extends Dialog implements View.OnClickListener{

	WebView webContainer;
	ImageView backImg;
	ProgressBar loading;
	Context mContext;
	/**
	 * Bound to the main looper, so messages sent from any thread are handled on the UI thread,
	 * where view changes are allowed.
	 */
	Handler handler = new PopDialogHandler(this, Looper.getMainLooper());

	private static final int DIALOG_LAYOUT_ID = 1;
	private static final int BACK_IMG_ID = 2;
	/**
	 * IDs set on the buttons so onClick can tell them apart through getId().
	 */
	private static final int CLOSE_IMG_ID = 4;

	/**
	 * Message code that PopDialogHandler turns into hiding the spinner; onClick also treats a view
	 * with this id as a close.
	 */
	static final int CLOSE_LOADING = 1;
	private RelativeLayout bodyLayout; 
	private Window window = null;
	private ImageView closeImg;
	/**
	 * Static, so every instance uses the measurement from the most recently constructed dialog.
	 */
	private static int screenHeight = 0;//屏幕高度
	private static int screenWidth = 0;//屏幕宽度

	/**
	 * The context must be an Activity because it is cast for setOwnerActivity; any other Context
	 * throws ClassCastException.
	 */
	public PopDialog(Context context) {
		super(context, R.style.deplay_dialog_fullscreen);
		mContext = context;
	    setOwnerActivity((Activity) context); 
	    screenHeight = getScreenHeight(context);
        screenWidth = getScreenWidth(context);
	}
	
	/**
	 * Current default-display height in pixels, read once at construction.
	 */
	private int getScreenHeight(Context context){
        DisplayMetrics dm=new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }
    
    private int getScreenWidth(Context context){
        DisplayMetrics dm=new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }	
	
	/**
	 * FullScreen keeps the window's default height, while the other sizes divide the stored screen
	 * height; e.g. 1920 gives 960, 1440 or 480. The x and y offsets are zeroed so gravity alone
	 * places the window, and setAttributes at the end applies the changes.
	 */
	private void initWindowAttr(DCActivityConfig config) {
		window = getWindow();  
        window.setBackgroundDrawableResource(config.getWin_bgResid()); 
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so page inputs stay visible;
        // STATE_HIDDEN keeps the keyboard closed when the dialog appears.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
        		| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        
        WindowManager.LayoutParams wl = window.getAttributes();
        // size: 1 全屏, 2 半屏, 3 四分之三屏, 4 四分之一屏
        if(config.size == DCActivityConfig.WinSize.FullScreen){
        	
        }else if(config.size == DCActivityConfig.WinSize.HalfScreen){
        	wl.height = screenHeight/2;
        }else if(config != null && config.size == DCActivityConfig.WinSize.ThreeQuarterScreen){
        	// Multiplying before dividing keeps integer precision, e.g. 1080*3/4 = 810.
        	wl.height = screenHeight*3/4;
        }else if(config != null && config.size == DCActivityConfig.WinSize.QuarterScreen){
        	wl.height = screenHeight/4;
        }
        
        window.setGravity(config.gravity);
        wl.x = 0; 
        wl.y = 0; 
  
        wl.alpha = 1f;
        // Fade and Zoom choose a window animation style; any other type keeps the theme's default.
        if(config != null && config.animType == DCActivityConfig.WinAnimType.Fade){
        	window.setWindowAnimations(R.style.deplay_dialog_fade_anim);
        }else if(config != null && config.animType == DCActivityConfig.WinAnimType.Zoom){
        	window.setWindowAnimations(R.style.deplay_dialog_zoom_anim);
        }
        window.setAttributes(wl);  
	}
	
	public WebView getWebContainer() {
		return webContainer;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
	public void initView(String url, DCActivityConfig config, final DCActivityExceuteCallback exceuteCallback, String placement){
		// A null config falls back to a default built from the context, so later reads need no
		// null check.
		if(config == null) config = new DCActivityConfig(mContext);
		
		initWindowAttr(config);
		
		bodyLayout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams bodyLayout_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		bodyLayout.setBackgroundColor(Color.TRANSPARENT);
		bodyLayout.setLayoutParams(bodyLayout_lp);


		RelativeLayout layout = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// A negative margin means the margin is left unset; only values of zero or more are
		// converted from dp to pixels.
		if(config.getContentView_leftMargin() >= 0) {
			lp.leftMargin = SdkUtil.dpToPx(mContext, config.getContentView_leftMargin());
		}
		if(config.getContentView_rightMargin() >= 0) {
			lp.rightMargin = SdkUtil.dpToPx(mContext, config.getContentView_rightMargin());
		}
		if(config.getContentView_topMargin() >= 0) {
			lp.topMargin = SdkUtil.dpToPx(mContext, config.getContentView_topMargin());
		}
		if(config.getContentView_bottomMargin() >= 0) {
			lp.bottomMargin = SdkUtil.dpToPx(mContext, config.getContentView_bottomMargin());
		}
	   	lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
    	// The content box takes its width and height in dp from the config and is centered
    	// horizontally inside the full-size root.
    	lp.width = SdkUtil.dpToPx(mContext, config.getContentView_width());
		lp.height = SdkUtil.dpToPx(mContext, config.getContentView_height());
		// The "_DE_EXCODE" placement gets its own background; placement must be non-null because
		// equals is called on it.
		if(placement.equals("_DE_EXCODE")){
			layout.setBackgroundResource(config.getContentView_excode_bgResid());
		}else{
			layout.setBackgroundResource(config.getContentView_bgResid());
		}
		layout.setLayoutParams(lp);

		webContainer = new WebView(mContext);
		
		webContainer.setBackgroundColor(Color.TRANSPARENT);

		webContainer.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webContainer.setWebChromeClient(new PopDialogChromeClient(this));
		webContainer.setWebViewClient(new PopDialogWebViewClient(this));
		
		// The spinner is added before the WebView, so the WebView draws over it; the WebView's
		// transparent background keeps the spinner visible until it is hidden.
		loading = new ProgressBar(mContext);
		RelativeLayout.LayoutParams loading_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		loading_lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		loading.setLayoutParams(loading_lp);
		layout.addView(loading);

		webContainer.getSettings().setJavaScriptEnabled(true);
		// Resets the bridge's static isPreload flag for each new dialog, before the bridge is
		// registered.
		DCActivityJsBridge.isPreload = 0;
		// Page scripts reach this bridge by the name "DCActivityJsBridge"; it receives the spinner
		// so it can toggle it.
		webContainer.addJavascriptInterface(new DCActivityJsBridge(mContext, this, loading), "DCActivityJsBridge");
		// Falls back to EmptyExecuteCallback, so the execute bridge always has a callback to call.
		final DCActivityExceuteCallback callback = (exceuteCallback == null) ? new EmptyExecuteCallback(this) : exceuteCallback;
        webContainer.addJavascriptInterface(new DCActivityExceuteJsBridge(callback), "DCActivityExceuteJsBridge");
		
		// Both interfaces are added before loadUrl because a WebView exposes newly added
		// interfaces only to pages loaded afterwards.
		webContainer.loadUrl(url);
		webContainer.setVerticalScrollBarEnabled(false);
		webContainer.setHorizontalScrollBarEnabled(false);
		
		RelativeLayout.LayoutParams webContainer_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		webContainer.setLayoutParams(webContainer_lp);
		layout.addView(webContainer);

	       
        closeImg = new ImageView(mContext);
        closeImg.setId(CLOSE_IMG_ID);
        closeImg.setOnClickListener(this);
        closeImg.setBackgroundResource(config.getCloseButton_bgResid());
        RelativeLayout.LayoutParams closeImg_lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeImg_lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeImg_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeImg_lp.addRule(RelativeLayout.RIGHT_OF, SdkUtil.dpToPx(mContext, 13.0F));
        
        if(config.getCloseButton_topMargin() >= 0) {
        	closeImg_lp.topMargin = SdkUtil.dpToPx(mContext, config.getCloseButton_topMargin());
		}
		if(config.getCloseButton_leftMargin() >= 0) {
			closeImg_lp.leftMargin = SdkUtil.dpToPx(mContext, config.getCloseButton_leftMargin());
		}
		if(config.getCloseButton_rightMargin() >= 0) {
			closeImg_lp.rightMargin = SdkUtil.dpToPx(mContext, config.getCloseButton_rightMargin());
		}
		if(config.getCloseButton_bottomMargin() >= 0) {
			closeImg_lp.bottomMargin = SdkUtil.dpToPx(mContext, config.getCloseButton_bottomMargin());
		}
        closeImg.setLayoutParams(closeImg_lp);
		
		backImg = new ImageView(mContext);
		backImg.setId(BACK_IMG_ID);
		backImg.setOnClickListener(this);
		backImg.setBackgroundResource(config.getBackButton_bgResid());
		RelativeLayout.LayoutParams backImg_lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backImg_lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backImg_lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		backImg_lp.addRule(RelativeLayout.LEFT_OF, SdkUtil.dpToPx(mContext, 13.0F));
		
		if(config.getBackButton_topMargin() >= 0) {
			backImg_lp.topMargin = SdkUtil.dpToPx(mContext, config.getBackButton_topMargin());
		}
		if(config.getBackButton_leftMargin() >= 0) {
			backImg_lp.leftMargin = SdkUtil.dpToPx(mContext, config.getBackButton_leftMargin());
		}
		if(config.getBackButton_rightMargin() >= 0) {
			backImg_lp.rightMargin = SdkUtil.dpToPx(mContext, config.getBackButton_rightMargin());
		}
		if(config.getBackButton_bottomMargin() >= 0) {
			backImg_lp.bottomMargin = SdkUtil.dpToPx(mContext, config.getBackButton_bottomMargin());
		}
		
		// The back button starts hidden; the field is package-visible, so other classes in this
		// package can show it.
		backImg.setVisibility(View.GONE);
		backImg.setLayoutParams(backImg_lp);
		
		// Child order sets the stacking: the content box first, then the close and back buttons
		// drawn above it.
		bodyLayout.addView(layout);
		bodyLayout.addView(closeImg);
		bodyLayout.addView(backImg);
		
		setContentView(bodyLayout);
	}
	
	/**
	 * The hardware back key walks WebView history first and falls back to the default cancel only
	 * when there is no earlier page.
	 */
	@Override
	public void onBackPressed() {
		if(webContainer != null && webContainer.canGoBack()){
			webContainer.goBack();
		}else {
			super.onBackPressed();
		}
		
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case BACK_IMG_ID:
			// The back button never closes the dialog; on the first page it does nothing.
			if(webContainer.canGoBack()){
				webContainer.goBack();
			}
			break;
		case CLOSE_IMG_ID:
		// Any clicked view whose id equals CLOSE_LOADING (1) also dismisses the dialog.
		case CLOSE_LOADING:
			dismiss();
			break;
		}
		
	}

	/**
	 * initView runs before show so the window attributes and content are in place when the dialog
	 * appears; touching outside the window cancels it.
	 */
	public void showDialog(String url, DCActivityConfig config, DCActivityExceuteCallback exceuteCallback, String placement) {
		initView(url, config, exceuteCallback, placement);
		setCanceledOnTouchOutside(true);//点击外部可关闭
		show();
	}	
}
