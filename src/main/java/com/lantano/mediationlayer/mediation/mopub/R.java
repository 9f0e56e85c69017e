package com.lantano.mediationlayer.mediation.mopub;

public final class R {
    public static final class attr {
        public static final int buttonSize = 0x7f04004b;
        public static final int circleCrop = 0x7f040059;
        public static final int colorScheme = 0x7f04006a;
        public static final int imageAspectRatio = 0x7f0400ce;
        public static final int imageAspectRatioAdjust = 0x7f0400cf;
        public static final int scopeUris = 0x7f040151;
        public static final int adSize = 0x7f040022;
        public static final int adSizes = 0x7f040023;
        public static final int adUnitId = 0x7f040024;
    }
    public static final class color {
        public static final int background_grey = 0x7f060020;
        public static final int background_orange = 0x7f060023;
        public static final int common_google_signin_btn_text_dark = 0x7f060055;
        public static final int common_google_signin_btn_text_dark_default = 0x7f060056;
        public static final int common_google_signin_btn_text_dark_disabled = 0x7f060057;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f060058;
        public static final int common_google_signin_btn_text_dark_pressed = 0x7f060059;
        public static final int common_google_signin_btn_text_light = 0x7f06005a;
        public static final int common_google_signin_btn_text_light_default = 0x7f06005b;
        public static final int common_google_signin_btn_text_light_disabled = 0x7f06005c;
        public static final int common_google_signin_btn_text_light_focused = 0x7f06005d;
        public static final int common_google_signin_btn_text_light_pressed = 0x7f06005e;
        public static final int common_google_signin_btn_tint = 0x7f06005f;
        public static final int color_no = 0x7f06003e;
        public static final int color_yes = 0x7f06003f;
    }
    public static final class dimen {
        public static final int default_margin = 0x7f070074;
        public static final int default_marginDouble = 0x7f070075;
        public static final int default_marginHalf = 0x7f070076;
        public static final int progressbar_size = 0x7f0700d5;
        public static final int default_padding = 0x7f070077;
        public static final int default_paddingHalf = 0x7f070078;
    }
    public static final class drawable {
        public static final int googleg_standard_color_18 = 0x7f0800d1;
        public static final int googleg_disabled_color_18 = 0x7f0800d0;
        public static final int common_google_signin_btn_text_dark = 0x7f0800b3;
        public static final int common_google_signin_btn_text_dark_focused = 0x7f0800b4;
        public static final int common_google_signin_btn_text_dark_normal = 0x7f0800b5;
        public static final int common_google_signin_btn_text_dark_normal_background = 0x7f0800b6;
        public static final int common_google_signin_btn_text_disabled = 0x7f0800b7;
        public static final int common_google_signin_btn_text_light = 0x7f0800b8;
        public static final int common_google_signin_btn_text_light_focused = 0x7f0800b9;
        public static final int common_google_signin_btn_text_light_normal = 0x7f0800ba;
        public static final int common_google_signin_btn_text_light_normal_background = 0x7f0800bb;
        public static final int common_google_signin_btn_icon_dark = 0x7f0800aa;
        public static final int common_google_signin_btn_icon_dark_focused = 0x7f0800ab;
        public static final int common_google_signin_btn_icon_dark_normal = 0x7f0800ac;
        public static final int common_google_signin_btn_icon_dark_normal_background = 0x7f0800ad;
        public static final int common_google_signin_btn_icon_disabled = 0x7f0800ae;
        public static final int common_google_signin_btn_icon_light = 0x7f0800af;
        public static final int common_google_signin_btn_icon_light_focused = 0x7f0800b0;
        public static final int common_google_signin_btn_icon_light_normal = 0x7f0800b1;
        public static final int common_google_signin_btn_icon_light_normal_background = 0x7f0800b2;
        public static final int common_full_open_on_phone = 0x7f0800a9;
    }
    public static final class id {
        public static final int listView = 0x7f0900ec;
        public static final int text = 0x7f0901dd;
        public static final int text2 = 0x7f0901de;
        public static final int text_console = 0x7f0901e1;
        public static final int button = 0x7f090045;
        public static final int text_title = 0x7f0901e3;
        public static final int interstitial = 0x7f0900db;
        public static final int video = 0x7f090213;
        public static final int progressBar = 0x7f09016a;
        public static final int progressbar_fetch = 0x7f090170;
        public static final int available = 0x7f090039;
        public static final int wrap_content = 0x7f090227;
        public static final int version = 0x7f090212;
        public static final int adjust_width = 0x7f09002a;
        public static final int rewarded = 0x7f090174;
        public static final int scroll_console = 0x7f0901a6;
        public static final int email = 0x7f09009d;
        public static final int banner = 0x7f09003c;
        public static final int adjust_height = 0x7f090029;
        public static final int normal = 0x7f09014b;
        public static final int center = 0x7f090057;
        public static final int button_up = 0x7f09004d;
        public static final int button_clear = 0x7f090047;
        public static final int button_fetch = 0x7f09004a;
        public static final int button_init = 0x7f09004b;
        public static final int dashboardInfo = 0x7f090088;
        public static final int premium = 0x7f090167;
        public static final int standard = 0x7f0901cb;
        public static final int icon_only = 0x7f0900d2;
        public static final int light = 0x7f0900e7;
        public static final int none = 0x7f09014a;
        public static final int toolbar = 0x7f0901f2;
        public static final int layout_toolbox = 0x7f0900e3;
        public static final int layout_types = 0x7f0900e4;
        public static final int fetch = 0x7f0900ad;
        public static final int name = 0x7f090137;
        public static final int radio = 0x7f090171;
        public static final int dark = 0x7f090087;
        public static final int auto = 0x7f090036;
        public static final int wide = 0x7f09021f;
    }
    public static final class layout {
        public static final int activity_test = 0x7f0b0028;
        public static final int item_test = 0x7f0b006a;
    }
    public static final class string {
        public static final int show_video = 0x7f10012f;
        public static final int console_clear = 0x7f10006a;
        public static final int s1 = 0x7f100119;
        public static final int s2 = 0x7f10011a;
        public static final int s3 = 0x7f10011b;
        public static final int s4 = 0x7f10011c;
        public static final int s5 = 0x7f10011d;
        public static final int s6 = 0x7f10011e;
        public static final int s7 = 0x7f10011f;
        public static final int show_rewarded = 0x7f10012e;
        public static final int text_fetch = 0x7f100133;
        public static final int text_available = 0x7f100131;
        public static final int console_up = 0x7f10006c;
        public static final int common_open_on_phone = 0x7f100064;
        public static final int common_signin_button_text_long = 0x7f100066;
        public static final int text_init = 0x7f100135;
        public static final int show_banner = 0x7f10012c;
        public static final int text_log = 0x7f100136;
        public static final int text_premium = 0x7f100137;
        public static final int console_initText = 0x7f10006b;
        public static final int show_inter = 0x7f10012d;
        public static final int text_fetchAll = 0x7f100134;
        public static final int text_dashboard = 0x7f100132;
        public static final int common_google_play_services_enable_button = 0x7f100055;
        public static final int common_google_play_services_enable_title = 0x7f100057;
        public static final int common_google_play_services_notification_channel_name = 0x7f10005b;
        public static final int common_google_play_services_update_button = 0x7f10005f;
        public static final int common_google_play_services_enable_text = 0x7f100056;
        public static final int common_google_play_services_install_button = 0x7f100058;
        public static final int common_google_play_services_unsupported_text = 0x7f10005e;
        public static final int common_google_play_services_updating_text = 0x7f100062;
        public static final int common_signin_button_text = 0x7f100065;
        public static final int common_google_play_services_update_text = 0x7f100060;
        public static final int common_google_play_services_unknown_issue = 0x7f10005d;
        public static final int common_google_play_services_notification_ticker = 0x7f10005c;
        public static final int common_google_play_services_install_text = 0x7f100059;
        public static final int common_google_play_services_wear_update_text = 0x7f100063;
        public static final int common_google_play_services_update_title = 0x7f100061;
        public static final int common_google_play_services_install_title = 0x7f10005a;
    }
    public static final class integer {
        public static final int console_maxLines = 0x7f0a0006;
        public static final int google_play_services_version = 0x7f0a000d;
    }
    public static final class styleable {
        public static final int[] AdsAttrs = { 0x7f040022, 0x7f040023, 0x7f040024 };
        public static final int AdsAttrs_adSize = 0x00000000;
        public static final int AdsAttrs_adSizes = 0x00000001;
        public static final int AdsAttrs_adUnitId = 0x00000002;
        public static final int[] LoadingImageView = { 0x7f040059, 0x7f0400ce, 0x7f0400cf };
        public static final int LoadingImageView_circleCrop = 0x00000000;
        public static final int LoadingImageView_imageAspectRatio = 0x00000001;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0x00000002;
        public static final int[] SignInButton = { 0x7f04004b, 0x7f04006a, 0x7f040151 };
        public static final int SignInButton_buttonSize = 0x00000000;
        public static final int SignInButton_colorScheme = 0x00000001;
        public static final int SignInButton_scopeUris = 0x00000002;
    }
    public static final class style {
        public static final int Theme_IAPTheme = 0x7f110168;
    }
}
