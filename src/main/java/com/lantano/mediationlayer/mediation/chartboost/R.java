package com.lantano.mediationlayer.mediation.chartboost;

public final class R {
    public static final class string {
        public static final int common_google_play_services_enable_button = 2131755093;
        public static final int common_google_play_services_enable_text = 2131755094;
        public static final int common_google_play_services_enable_title = 2131755095;
        public static final int common_google_play_services_install_button = 2131755096;
        public static final int common_google_play_services_install_text = 2131755097;
        public static final int common_google_play_services_install_title = 2131755098;
        public static final int common_google_play_services_notification_channel_name = 2131755099;
        public static final int common_google_play_services_notification_ticker = 2131755100;
        public static final int common_google_play_services_unknown_issue = 2131755101;
        public static final int common_google_play_services_unsupported_text = 2131755102;
        public static final int common_google_play_services_update_button = 2131755103;
        public static final int common_google_play_services_update_text = 2131755104;
        public static final int common_google_play_services_update_title = 2131755105;
        public static final int common_google_play_services_updating_text = 2131755106;
        public static final int common_google_play_services_wear_update_text = 2131755107;
        public static final int common_open_on_phone = 2131755108;
        public static final int common_signin_button_text = 2131755109;
        public static final int common_signin_button_text_long = 2131755110;
        public static final int console_clear = 2131755114;
        public static final int console_initText = 2131755115;
        public static final int console_up = 2131755116;
        public static final int s1 = 2131755289;
        public static final int s2 = 2131755290;
        public static final int s3 = 2131755291;
        public static final int s4 = 2131755292;
        public static final int s5 = 2131755293;
        public static final int s6 = 2131755294;
        public static final int s7 = 2131755295;
        public static final int show_banner = 2131755308;
        public static final int show_inter = 2131755309;
        public static final int show_rewarded = 2131755310;
        public static final int show_video = 2131755311;
        public static final int text_available = 2131755313;
        public static final int text_dashboard = 2131755314;
        public static final int text_fetch = 2131755315;
        public static final int text_fetchAll = 2131755316;
        public static final int text_init = 2131755317;
        public static final int text_log = 2131755318;
        public static final int text_premium = 2131755319;
    }

    public static final class styleable {
        public static final int[] AdsAttrs = new int[]{2130968610, 2130968611, 2130968612};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = new int[]{2130968665, 2130968782, 2130968783};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = new int[]{2130968651, 2130968682, 2130968913};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131820904;
    }

    public static final class layout {
        public static final int activity_test = 2131427368;
        public static final int item_test = 2131427434;
    }

    public static final class integer {
        public static final int console_maxLines = 2131361798;
        public static final int google_play_services_version = 2131361805;
    }

    public static final class id {
        public static final int adjust_height = 2131296297;
        public static final int adjust_width = 2131296298;
        public static final int auto = 2131296310;
        public static final int available = 2131296313;
        public static final int banner = 2131296316;
        public static final int button = 2131296325;
        public static final int button_clear = 2131296327;
        public static final int button_fetch = 2131296330;
        public static final int button_init = 2131296331;
        public static final int button_up = 2131296333;
        public static final int center = 2131296343;
        public static final int dark = 2131296391;
        public static final int dashboardInfo = 2131296392;
        public static final int email = 2131296413;
        public static final int fetch = 2131296429;
        public static final int icon_only = 2131296466;
        public static final int interstitial = 2131296475;
        public static final int layout_toolbox = 2131296483;
        public static final int layout_types = 2131296484;
        public static final int light = 2131296487;
        public static final int listView = 2131296492;
        public static final int name = 2131296567;
        public static final int none = 2131296586;
        public static final int normal = 2131296587;
        public static final int premium = 2131296615;
        public static final int progressBar = 2131296618;
        public static final int progressbar_fetch = 2131296624;
        public static final int radio = 2131296625;
        public static final int rewarded = 2131296628;
        public static final int scroll_console = 2131296678;
        public static final int standard = 2131296715;
        public static final int text = 2131296733;
        public static final int text2 = 2131296734;
        public static final int text_console = 2131296737;
        public static final int text_title = 2131296739;
        public static final int toolbar = 2131296754;
        public static final int version = 2131296786;
        public static final int video = 2131296787;
        public static final int wide = 2131296799;
        public static final int wrap_content = 2131296807;
    }

    public static final class drawable {
        public static final int common_full_open_on_phone = 2131230889;
        public static final int common_google_signin_btn_icon_dark = 2131230890;
        public static final int common_google_signin_btn_icon_dark_focused = 2131230891;
        public static final int common_google_signin_btn_icon_dark_normal = 2131230892;
        public static final int common_google_signin_btn_icon_dark_normal_background = 2131230893;
        public static final int common_google_signin_btn_icon_disabled = 2131230894;
        public static final int common_google_signin_btn_icon_light = 2131230895;
        public static final int common_google_signin_btn_icon_light_focused = 2131230896;
        public static final int common_google_signin_btn_icon_light_normal = 2131230897;
        public static final int common_google_signin_btn_icon_light_normal_background = 2131230898;
        public static final int common_google_signin_btn_text_dark = 2131230899;
        public static final int common_google_signin_btn_text_dark_focused = 2131230900;
        public static final int common_google_signin_btn_text_dark_normal = 2131230901;
        public static final int common_google_signin_btn_text_dark_normal_background = 2131230902;
        public static final int common_google_signin_btn_text_disabled = 2131230903;
        public static final int common_google_signin_btn_text_light = 2131230904;
        public static final int common_google_signin_btn_text_light_focused = 2131230905;
        public static final int common_google_signin_btn_text_light_normal = 2131230906;
        public static final int common_google_signin_btn_text_light_normal_background = 2131230907;
        public static final int googleg_disabled_color_18 = 2131230928;
        public static final int googleg_standard_color_18 = 2131230929;
    }

    public static final class dimen {
        public static final int default_margin = 2131165300;
        public static final int default_marginDouble = 2131165301;
        public static final int default_marginHalf = 2131165302;
        public static final int default_padding = 2131165303;
        public static final int default_paddingHalf = 2131165304;
        public static final int progressbar_size = 2131165397;
    }

    public static final class color {
        public static final int background_grey = 2131099680;
        public static final int background_orange = 2131099683;
        public static final int color_no = 2131099710;
        public static final int color_yes = 2131099711;
        public static final int common_google_signin_btn_text_dark = 2131099733;
        public static final int common_google_signin_btn_text_dark_default = 2131099734;
        public static final int common_google_signin_btn_text_dark_disabled = 2131099735;
        public static final int common_google_signin_btn_text_dark_focused = 2131099736;
        public static final int common_google_signin_btn_text_dark_pressed = 2131099737;
        public static final int common_google_signin_btn_text_light = 2131099738;
        public static final int common_google_signin_btn_text_light_default = 2131099739;
        public static final int common_google_signin_btn_text_light_disabled = 2131099740;
        public static final int common_google_signin_btn_text_light_focused = 2131099741;
        public static final int common_google_signin_btn_text_light_pressed = 2131099742;
        public static final int common_google_signin_btn_tint = 2131099743;
    }

    public static final class attr {
        public static final int adSize = 2130968610;
        public static final int adSizes = 2130968611;
        public static final int adUnitId = 2130968612;
        public static final int buttonSize = 2130968651;
        public static final int circleCrop = 2130968665;
        public static final int colorScheme = 2130968682;
        public static final int imageAspectRatio = 2130968782;
        public static final int imageAspectRatioAdjust = 2130968783;
        public static final int scopeUris = 2130968913;
    }
}
