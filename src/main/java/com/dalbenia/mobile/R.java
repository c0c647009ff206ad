package com.dalbenia.mobile;

public final class R {
    private R() {}
    public static final class color {
        public static int dalbenia_splash_background = 0x7f05001b;
        private color() {}
    }
    public static final class drawable {
        public static int ic_launcher_background = 0x7f070075;
        public static int splash_icon = 0x7f070087;
        private drawable() {}
    }
    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_foreground = 0x7f0c0001;
        public static int ic_launcher_round = 0x7f0c0002;
        private mipmap() {}
    }
    public static final class string {
        public static int app_name = 0x7f0d0020;
        private string() {}
    }
    public static final class style {
        public static int Theme_DALBENIA_Splash = 0x7f0e00ff;
        private style() {}
    }
    public static final class xml {
        public static int backup_rules = 0x7f100000;
        public static int data_extraction_rules = 0x7f100001;
        public static int network_security_config = 0x7f100002;
        private xml() {}
    }
}
