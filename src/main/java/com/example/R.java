package com.example;

public final class R {
    private R() {
    }

    public static final class color {
        public static int black = 2130837506;
        public static int purple_200 = 2130837511;
        public static int purple_500 = 2130837512;
        public static int purple_700 = 2130837513;
        public static int teal_200 = 2130837514;
        public static int teal_700 = 2130837515;
        public static int white = 2130837518;

        private color() {
        }
    }

    public static final class drawable {
        public static int ic_launcher_background = 2130968583;
        public static int ic_launcher_foreground = 2130968584;
        public static int prime_ga_icon_1796460787209 = 2130968598;

        private drawable() {
        }
    }

    public static final class font {
        public static int jetbrains_mono = 2131034112;
        public static int outfit = 2131034113;
        public static int plus_jakarta_sans = 2131034114;

        private font() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131296256;
        public static int ic_launcher_round = 2131296257;

        private mipmap() {
        }
    }

    public static final class raw {
        public static int splash_chime = 2131361792;

        private raw() {
        }
    }

    public static final class string {
        public static int academy_full_name = 2131427328;
        public static int app_name = 2131427330;
        public static int app_version_label = 2131427331;
        public static int cd_academy_logo = 2131427339;
        public static int cd_back = 2131427340;
        public static int cd_dark_mode = 2131427341;
        public static int cd_downloads = 2131427342;
        public static int cd_forward = 2131427343;
        public static int cd_fullscreen = 2131427344;
        public static int cd_refresh = 2131427345;
        public static int cd_settings = 2131427346;
        public static int developer_name = 2131427351;
        public static int developer_phone = 2131427352;
        public static int developer_website = 2131427353;
        public static int nav_contact = 2131427414;
        public static int nav_home = 2131427415;
        public static int nav_media = 2131427416;
        public static int nav_portal = 2131427417;
        public static int nav_result = 2131427418;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_PrimeGA = 2131492874;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131623936;
        public static int data_extraction_rules = 2131623937;
        public static int file_paths = 2131623938;

        private xml() {
        }
    }
}
