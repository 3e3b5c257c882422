package com.galletro.pps;

public final class R {
    private R() {}
    public static final class color {
        public static final int black = 0x7f050021;
        public static final int purple_200 = 0x7f0500be;
        public static final int purple_500 = 0x7f0500bf;
        public static final int purple_700 = 0x7f0500c0;
        public static final int teal_200 = 0x7f0500ce;
        public static final int teal_700 = 0x7f0500cf;
        public static final int white = 0x7f0500d6;
        private color() {}
    }
    public static final class drawable {
        public static final int ic_back = 0x7f070065;
        public static final int ic_launcher_background = 0x7f070068;
        public static final int ic_launcher_foreground = 0x7f070069;
        public static final int logo = 0x7f07006e;
        private drawable() {}
    }
    public static final class id {
        public static final int web = 0x7f0801d4;
        private id() {}
    }
    public static final class layout {
        public static final int activity_web = 0x7f0b001c;
        private layout() {}
    }
    public static final class mipmap {
        public static final int ic_launcher = 0x7f0c0000;
        public static final int ic_launcher_old = 0x7f0c0001;
        public static final int ic_launcher_round = 0x7f0c0002;
        public static final int ic_launcher_round_old = 0x7f0c0003;
        private mipmap() {}
    }
    public static final class raw {
        public static final int istra = 0x7f0e0000;
        public static final int mgu = 0x7f0e0001;
        private raw() {}
    }
    public static final class string {
        public static final int add_button = 0x7f0f001b;
        public static final int add_web_button = 0x7f0f001c;
        public static final int antenna_type_str = 0x7f0f001e;
        public static final int app_name = 0x7f0f001f;
        public static final int back_button = 0x7f0f0021;
        public static final int base_and_rover_postprocess = 0x7f0f0022;
        public static final int base_str = 0x7f0f0023;
        public static final int from_file = 0x7f0f0034;
        public static final int height_str = 0x7f0f0035;
        public static final int height_type_auto = 0x7f0f0036;
        public static final int height_type_slant = 0x7f0f0037;
        public static final int height_type_str = 0x7f0f0038;
        public static final int height_type_vertical = 0x7f0f0039;
        public static final int home_web_button = 0x7f0f003b;
        public static final int process_web_button = 0x7f0f0080;
        public static final int remove_button = 0x7f0f0083;
        public static final int rover_str = 0x7f0f0084;
        public static final int sample_web_button = 0x7f0f0085;
        public static final int start_button = 0x7f0f0088;
        private string() {}
    }
    public static final class style {
        public static final int Theme_PostProcessingService = 0x7f1001d3;
        private style() {}
    }
    public static final class xml {
        public static final int backup_rules = 0x7f120000;
        public static final int data_extraction_rules = 0x7f120001;
        public static final int provider_paths = 0x7f120002;
        private xml() {}
    }
}
