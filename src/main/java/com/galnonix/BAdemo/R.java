package com.galnonix.BAdemo;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int screen=0x7f020000;
    }
    public static final class layout {
        public static final int permissions=0x7f040000;
    }
    public static final class mipmap {
        public static final int icon=0x7f030000;
    }
    public static final class string {
        public static final int activity_name=0x7f060000;
        public static final int app_name=0x7f060001;
        public static final int launcher_name=0x7f060002;
        public static final int mas_sdk_process=0x7f060003;
        public static final int write_settings_permissions_button_continue=0x7f060004;
        public static final int write_settings_permissions_message=0x7f060005;
        public static final int write_settings_permissions_title=0x7f060006;
    }
    public static final class xml {
        public static final int config=0x7f050000;
    }
}
