package com.norranex.android_test_3;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int android=0x7f020000;
        public static final int androidsplash=0x7f020001;
        public static final int icon=0x7f020002;
        public static final int iconsnappii=0x7f020003;
        public static final int snappiisplash=0x7f020004;
    }
    public static final class id {
        public static final int buttonClick=0x7f070005;
        public static final int camerapreview=0x7f070004;
        public static final int html_layout=0x7f07000a;
        public static final int htmlview=0x7f07000b;
        public static final int image=0x7f070006;
        public static final int layout=0x7f070003;
        public static final int mapview=0x7f070009;
        public static final int notification_layout=0x7f070001;
        public static final int notification_text=0x7f070008;
        public static final int notification_title=0x7f070007;
        public static final int result=0x7f070000;
        public static final int webView=0x7f070002;
    }
    public static final class layout {
        public static final int activity_result=0x7f030000;
        public static final int browser=0x7f030001;
        public static final int camera=0x7f030002;
        public static final int custom_notification=0x7f030003;
        public static final int google_maps=0x7f030004;
        public static final int html=0x7f030005;
        public static final int main=0x7f030006;
        public static final int splashscreen=0x7f030007;
    }
    public static final class string {
        public static final int app_name=0x7f050001;
        public static final int hello=0x7f050000;
        public static final int not_title=0x7f050002;
    }
    public static final class style {
        public static final int NotificationText=0x7f060001;
        public static final int NotificationTitle=0x7f060002;
        public static final int SplashScreen=0x7f060000;
    }
    public static final class xml {
        public static final int plugins=0x7f040000;
    }
}
