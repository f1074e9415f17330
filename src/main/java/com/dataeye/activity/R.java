package com.dataeye.activity;

public final class R {
	
    public static final class color {
		public static final int transparent = 0x7f060000;
	}
    
    public static final class anim {
		public static final int dataeye_activity_dialog_fade_enter_anim = 0x7f040000;
		public static final int dataeye_activity_dialog_fade_exit_anim = 0x7f040001;
		public static final int dataeye_activity_dialog_zoom_enter_anim = 0x7f040002;
		public static final int dataeye_activity_dialog_zoom_exit_anim = 0x7f040003;
	}
    
    public static final class style {
        public static final int deplay_dialog_fullscreen= 0x7f070002;
        public static final int deplay_dialog_fade_anim= 0x7f070001;
        public static final int deplay_dialog_zoom_anim= 0x7f070000;
    }

    /**
     * dialog控件的图片属性在此定义
     */
    public static final class drawable {
        public static final int dataeye_activity_back= 0x7f020009;
        public static final int dataeye_activity_bg= 0x7f02000a;
        public static final int dataeye_activity_close= 0x7f02000b;
        public static final int dataeye_activity_excode_bg= 0x7f02000c;
        public static final int grey_bg= 0x7f02005d;
    }
}
