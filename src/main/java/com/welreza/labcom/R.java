package com.welreza.labcom;

public final class R {
    public static final class string {
        public static final int fatal_error_msg=0x7f040000;
        public static final int ministro_needed_msg=0x7f040001;
        public static final int ministro_not_found_msg=0x7f040002;
        public static final int unsupported_android_version=0x7f040003;
    }
    public static final class layout {
        public static final int splash=0x7f030000;
    }
    public static final class drawable {
        public static final int icon=0x7f020000;
        public static final int screen=0x7f020001;
        public static final int screenico=0x7f020002;
    }
    public static final class array {

        public static final int bundled_in_assets=0x7f010000;

        public static final int bundled_in_lib=0x7f010001;

        public static final int bundled_libs=0x7f010002;

        public static final int qt_libs=0x7f010003;

        public static final int qt_sources=0x7f010004;
    }
}
