/*
 * Holds layout settings for the activity window: animation, gravity, size and orientation, plus
 * margins and background resource ids for the content view, the close button and the back button.
 * The constructor measures the screen once in dip and derives the default content size and margins
 * from it, so the values reflect the display orientation at construction time. The rest is plain
 * getters and setters. The public animType, gravity, size, orientation and animRes fields can also
 * be written directly.
 */
package com.dataeye.activity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.WindowManager;

import com.dataeye.activity.core.SdkUtil;

public class DCActivityConfig {
	/**
	 * Screen size in dip, filled once by the constructor and not updated after a rotation.
	 */
	private int screenHeightDip = 0;
	private int screenWidthDip = 0;

	/* 窗口动画类型(淡入淡出, 缩放) */
	public static class WinAnimType {
		/**
		 * Codes stored in animType; Fade is the default.
		 */
		public final static int Fade = 1;
		public final static int Zoom = 2;
	}

	/* 窗口大小(全屏, 半屏, 四分之三屏,四分之一屏) */
	public static class WinSize {
		/**
		 * Codes 1 to 4 stored in size; FullScreen is the default.
		 */
		public final static int FullScreen = 1;
		public final static int HalfScreen = 2;
		public final static int ThreeQuarterScreen = 3;
		public final static int QuarterScreen = 4;
	}

	/* 窗口位置(上，中,下) */
	public static class WinGravity {
		/**
		 * These equal the android.view.Gravity constants, so the gravity field holds real Gravity
		 * flags.
		 */
		public final static int Top = Gravity.TOP;
		public final static int Center = Gravity.CENTER;
		public final static int Bottom = Gravity.BOTTOM;
	}

	/* 窗口方向(垂直，水平) */
	public static class WinOrientation {
		/**
		 * Codes stored in orientation; Vertical (2) is the default.
		 */
		public final static int Vertical = 2;
		public final static int Horizontal = 1;
	}

	/**
	 * -1 marks a side the defaults leave unset; for this button the constructor keeps left and
	 * bottom at -1.
	 */
	private int closeButton_topMargin = -1; // 关闭按钮与窗口顶端的边距
	private int closeButton_leftMargin = -1;
	private int closeButton_rightMargin = -1;
	private int closeButton_bottomMargin = -1;
	private int closeButton_bgResid = -1;

	private int backButton_topMargin = -1;
	private int backButton_leftMargin = -1;
	private int backButton_rightMargin = -1;
	private int backButton_bottomMargin = -1;
	private int backButton_bgResid = -1;

	/**
	 * Zero until the constructor assigns the screen-derived defaults.
	 */
	private int contentView_width = 0;
	private int contentView_height = 0;
	private int contentView_topMargin = -1;
	private int contentView_leftMargin = -1;
	private int contentView_rightMargin = -1;
	private int contentView_bottomMargin = -1;

	private int contentView_bgResid = -1;
	private int contentView_excode_bgResid = -1;

	private int win_bgResid = -1;

	/* 窗口动画类型 */
	public int animType = WinAnimType.Fade;

	/* 窗口位置 */
	public int gravity = WinGravity.Center;

	/* 窗口大小 */
	public int size = WinSize.FullScreen;

	/* 窗口方向 */
	public int orientation = WinOrientation.Vertical;

	/* 窗口动画(启动的动画) */
	public int animRes = -1;

	public DCActivityConfig(Context ctx) {
		// 获取屏幕高度
		screenHeightDip = calcScreenHeightDip(ctx);
		// 获取屏幕宽度
		screenWidthDip = calcScreenWidthDip(ctx);

		win_bgResid = R.color.transparent;

		// The defaults take the full screen width and three quarters of the height. For example, a
		// 360 x 640 dip screen gives a 360 x 480 content view. Integer division rounds down, so a
		// 641 dip height also gives 480 (641*3 = 1923, /4 = 480).
		contentView_width = screenWidthDip;
		contentView_height = screenHeightDip * 3 / 4;
		// One ninth of the height with the remainder dropped, so 640 / 9 = 71 dip.
		contentView_topMargin = screenHeightDip / 9;
		contentView_bottomMargin = -1;
		contentView_rightMargin = -1;
		contentView_leftMargin = -1;
		contentView_bgResid = R.drawable.dataeye_activity_bg;
		contentView_excode_bgResid = R.drawable.dataeye_activity_excode_bg;

		// Both buttons copy the content top margin as it is at construction. A later
		// setContentView_topMargin call does not move them, so set their top margins as well.
		closeButton_topMargin = contentView_topMargin;
		closeButton_leftMargin = -1;
		// The close button is offset 40 from the right side, mirroring the back button's left
		// margin of 40 below.
		closeButton_rightMargin = 40;
		closeButton_bottomMargin = -1;
		closeButton_bgResid = R.drawable.dataeye_activity_close;

		backButton_topMargin = contentView_topMargin;
		backButton_leftMargin = 40;
		backButton_rightMargin = -1;
		backButton_bottomMargin = -1;
		backButton_bgResid = R.drawable.dataeye_activity_back;

	}

	/**
	 * Reads the current display metrics in pixels and converts the height with SdkUtil.px2dip; the
	 * width method below does the same with widthPixels. getDefaultDisplay reports the size for
	 * the current rotation.
	 */
	private int calcScreenHeightDip(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return SdkUtil.px2dip(ctx, dm.heightPixels);
	}

	private int calcScreenWidthDip(Context ctx) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)ctx.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return SdkUtil.px2dip(ctx, dm.widthPixels);
	}

	public int getBackButton_bgResid() {
		return backButton_bgResid;
	}

	public int getBackButton_bottomMargin() {
		return backButton_bottomMargin;
	}

	public int getBackButton_leftMargin() {
		return backButton_leftMargin;
	}

	public int getBackButton_rightMargin() {
		return backButton_rightMargin;
	}

	public int getBackButton_topMargin() {
		return backButton_topMargin;
	}

	public int getCloseButton_bgResid() {
		return closeButton_bgResid;
	}

	public int getCloseButton_bottomMargin() {
		return closeButton_bottomMargin;
	}

	public int getCloseButton_leftMargin() {
		return closeButton_leftMargin;
	}

	public int getCloseButton_rightMargin() {
		return closeButton_rightMargin;
	}

	public int getCloseButton_topMargin() {
		return closeButton_topMargin;
	}

	public int getContentView_bgResid() {
		return contentView_bgResid;
	}

	public int getContentView_bottomMargin() {
		return contentView_bottomMargin;
	}

	public int getContentView_excode_bgResid() {
		return contentView_excode_bgResid;
	}

	public int getContentView_height() {
		return contentView_height;
	}

	public int getContentView_leftMargin() {
		return contentView_leftMargin;
	}

	public int getContentView_rightMargin() {
		return contentView_rightMargin;
	}

	public int getContentView_topMargin() {
		return contentView_topMargin;
	}

	public int getContentView_width() {
		return contentView_width;
	}

	public int getScreenHeightDip() {
		return screenHeightDip;
	}

	public int getScreenWidthDip() {
		return screenWidthDip;
	}

	public int getWin_bgResid() {
		return win_bgResid;
	}

	/**
	 * animType is the only window field with a setter here besides gravity and size; animRes and
	 * orientation are set through their public fields.
	 */
	public void setAnimationType(int animType) {
		this.animType = animType;
	}

	public void setBackButton_bgResid(int backButton_bgResid) {
		this.backButton_bgResid = backButton_bgResid;
	}

	public void setBackButton_bottomMargin(int backButton_bottomMargin) {
		this.backButton_bottomMargin = backButton_bottomMargin;
	}

	public void setBackButton_leftMargin(int backButton_leftMargin) {
		this.backButton_leftMargin = backButton_leftMargin;
	}

	public void setBackButton_rightMargin(int backButton_rightMargin) {
		this.backButton_rightMargin = backButton_rightMargin;
	}

	public void setBackButton_topMargin(int backButton_topMargin) {
		this.backButton_topMargin = backButton_topMargin;
	}

	public void setCloseButton_bgResid(int closeButton_bgResid) {
		this.closeButton_bgResid = closeButton_bgResid;
	}

	public void setCloseButton_bottomMargin(int closeButton_bottomMargin) {
		this.closeButton_bottomMargin = closeButton_bottomMargin;
	}

	public void setCloseButton_leftMargin(int closeButton_leftMargin) {
		this.closeButton_leftMargin = closeButton_leftMargin;
	}

	public void setCloseButton_rightMargin(int closeButton_rightMargin) {
		this.closeButton_rightMargin = closeButton_rightMargin;
	}

	public void setCloseButton_topMargin(int closeButton_topMargin) {
		this.closeButton_topMargin = closeButton_topMargin;
	}

	public void setContentView_bgResid(int contentView_bgResid) {
		this.contentView_bgResid = contentView_bgResid;
	}

	public void setContentView_bottomMargin(int contentView_bottomMargin) {
		this.contentView_bottomMargin = contentView_bottomMargin;
	}

	public void setContentView_excode_bgResid(int contentView_excode_bgResid) {
		this.contentView_excode_bgResid = contentView_excode_bgResid;
	}

	/**
	 * Overrides the screen-derived height; the value is not checked against the screen size.
	 */
	public void setContentView_height(int contentView_height) {
		this.contentView_height = contentView_height;
	}

	public void setContentView_leftMargin(int contentView_leftMargin) {
		this.contentView_leftMargin = contentView_leftMargin;
	}

	public void setContentView_rightMargin(int contentView_rightMargin) {
		this.contentView_rightMargin = contentView_rightMargin;
	}

	public void setContentView_topMargin(int contentView_topMargin) {
		this.contentView_topMargin = contentView_topMargin;
	}

	public void setContentView_width(int contentView_width) {
		this.contentView_width = contentView_width;
	}

	/**
	 * Expects one of the WinGravity values, but any int is stored as given.
	 */
	public void setGravity(int gravity) {
		this.gravity = gravity;
	}

	/**
	 * Expects one of the WinSize codes 1 to 4; other values are stored unchecked.
	 */
	public void setSize(int size) {
		this.size = size;
	}

	public void setWin_bgResid(int win_bgResid) {
		this.win_bgResid = win_bgResid;
	}
}
