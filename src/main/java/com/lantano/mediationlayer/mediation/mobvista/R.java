package com.lantano.mediationlayer.mediation.mobvista;

public final class R {
    public static final class styleable {
        public static final int[] AdsAttrs = {2130968610, 2130968611, 2130968612};
        public static final int AdsAttrs_adSize = 0;
        public static final int AdsAttrs_adSizes = 1;
        public static final int AdsAttrs_adUnitId = 2;
        public static final int[] LoadingImageView = {2130968665, 2130968782, 2130968783};
        public static final int LoadingImageView_circleCrop = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int LoadingImageView_imageAspectRatioAdjust = 2;
        public static final int[] SignInButton = {2130968651, 2130968682, 2130968913};
        public static final int SignInButton_buttonSize = 0;
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
    }

    public static final class style {
        public static final int Theme_IAPTheme = 2131820904;
    }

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
        public static final int mobvista_reward_appdesc = 2131755226;
        public static final int mobvista_reward_apptitle = 2131755227;
        public static final int mobvista_reward_clickable_cta_btntext = 2131755228;
        public static final int mobvista_reward_endcard_ad = 2131755229;
        public static final int mobvista_reward_endcard_vast_notice = 2131755230;
        public static final int mobvista_reward_install = 2131755231;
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

    public static final class layout {
        public static final int activity_test = 2131427368;
        public static final int item_test = 2131427434;
        public static final int mobvista_interstitial_activity = 2131427448;
        public static final int mobvista_playercommon_player_view = 2131427449;
        public static final int mobvista_reward_activity_video_templete = 2131427450;
        public static final int mobvista_reward_clickable_cta = 2131427451;
        public static final int mobvista_reward_endcard_h5 = 2131427452;
        public static final int mobvista_reward_endcard_native_hor = 2131427453;
        public static final int mobvista_reward_endcard_native_land = 2131427454;
        public static final int mobvista_reward_endcard_vast = 2131427455;
        public static final int mobvista_reward_videoview_item = 2131427456;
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
        public static final int mobvista_interstitial_iv_close = 2131296520;
        public static final int mobvista_interstitial_pb = 2131296521;
        public static final int mobvista_interstitial_rl_close = 2131296522;
        public static final int mobvista_interstitial_wv = 2131296523;
        public static final int mobvista_iv_adbanner = 2131296524;
        public static final int mobvista_iv_appicon = 2131296525;
        public static final int mobvista_iv_close = 2131296526;
        public static final int mobvista_iv_hottag = 2131296527;
        public static final int mobvista_iv_icon = 2131296528;
        public static final int mobvista_iv_iconbg = 2131296529;
        public static final int mobvista_iv_vastclose = 2131296530;
        public static final int mobvista_iv_vastok = 2131296531;
        public static final int mobvista_ll_bottomlayout = 2131296532;
        public static final int mobvista_playercommon_ll_loading = 2131296533;
        public static final int mobvista_playercommon_ll_sur_container = 2131296534;
        public static final int mobvista_playercommon_rl_root = 2131296535;
        public static final int mobvista_rl_bodycontainer = 2131296536;
        public static final int mobvista_rl_bottomcontainer = 2131296537;
        public static final int mobvista_rl_content = 2131296538;
        public static final int mobvista_rl_playing_close = 2131296539;
        public static final int mobvista_rl_topcontainer = 2131296540;
        public static final int mobvista_sound_switch = 2131296541;
        public static final int mobvista_sv_starlevel = 2131296542;
        public static final int mobvista_tv_adtag = 2131296543;
        public static final int mobvista_tv_appdesc = 2131296544;
        public static final int mobvista_tv_apptitle = 2131296545;
        public static final int mobvista_tv_cta = 2131296546;
        public static final int mobvista_tv_desc = 2131296547;
        public static final int mobvista_tv_install = 2131296548;
        public static final int mobvista_tv_sound = 2131296549;
        public static final int mobvista_tv_vasttag = 2131296550;
        public static final int mobvista_tv_vasttitle = 2131296551;
        public static final int mobvista_vfpv = 2131296552;
        public static final int mobvista_video_templete_container = 2131296553;
        public static final int mobvista_video_templete_progressbar = 2131296554;
        public static final int mobvista_video_templete_videoview = 2131296555;
        public static final int mobvista_video_templete_webview = 2131296556;
        public static final int mobvista_view_bottomline = 2131296557;
        public static final int mobvista_view_shadow = 2131296558;
        public static final int mobvista_viewgroup_ctaroot = 2131296559;
        public static final int mobvista_windwv_close = 2131296560;
        public static final int mobvista_windwv_content = 2131296561;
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
        public static final int mobvista_cm_backward = 2131231033;
        public static final int mobvista_cm_backward_disabled = 2131231034;
        public static final int mobvista_cm_backward_nor = 2131231035;
        public static final int mobvista_cm_backward_selected = 2131231036;
        public static final int mobvista_cm_end_animation = 2131231037;
        public static final int mobvista_cm_exits = 2131231038;
        public static final int mobvista_cm_exits_nor = 2131231039;
        public static final int mobvista_cm_exits_selected = 2131231040;
        public static final int mobvista_cm_forward = 2131231041;
        public static final int mobvista_cm_forward_disabled = 2131231042;
        public static final int mobvista_cm_forward_nor = 2131231043;
        public static final int mobvista_cm_forward_selected = 2131231044;
        public static final int mobvista_cm_head = 2131231045;
        public static final int mobvista_cm_highlight = 2131231046;
        public static final int mobvista_cm_progress = 2131231047;
        public static final int mobvista_cm_refresh = 2131231048;
        public static final int mobvista_cm_refresh_nor = 2131231049;
        public static final int mobvista_cm_refresh_selected = 2131231050;
        public static final int mobvista_cm_tail = 2131231051;
        public static final int mobvista_interstitial_close = 2131231052;
        public static final int mobvista_interstitial_over = 2131231053;
        public static final int mobvista_native_bg_loading_camera = 2131231054;
        public static final int mobvista_reward_activity_ad_end_land_des_rl_hot = 2131231055;
        public static final int mobvista_reward_close = 2131231056;
        public static final int mobvista_reward_end_close_shape_oval = 2131231057;
        public static final int mobvista_reward_end_land_shape = 2131231058;
        public static final int mobvista_reward_end_pager_logo = 2131231059;
        public static final int mobvista_reward_end_shape_oval = 2131231060;
        public static final int mobvista_reward_shape_end_pager = 2131231061;
        public static final int mobvista_reward_shape_progress = 2131231062;
        public static final int mobvista_reward_sound_close = 2131231063;
        public static final int mobvista_reward_sound_open = 2131231064;
        public static final int mobvista_reward_vast_end_close = 2131231065;
        public static final int mobvista_reward_vast_end_ok = 2131231066;
        public static final int mobvista_video_common_full_star = 2131231067;
        public static final int mobvista_video_common_full_while_star = 2131231068;
        public static final int mobvista_video_common_half_star = 2131231069;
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
        public static final int mobvista_interstitial_black = 2131099807;
        public static final int mobvista_interstitial_white = 2131099808;
        public static final int mobvista_reward_black = 2131099809;
        public static final int mobvista_reward_cta_bg = 2131099810;
        public static final int mobvista_reward_desc_textcolor = 2131099811;
        public static final int mobvista_reward_endcard_hor_bg = 2131099812;
        public static final int mobvista_reward_endcard_land_bg = 2131099813;
        public static final int mobvista_reward_endcard_line_bg = 2131099814;
        public static final int mobvista_reward_endcard_vast_bg = 2131099815;
        public static final int mobvista_reward_minicard_bg = 2131099816;
        public static final int mobvista_reward_six_black_transparent = 2131099817;
        public static final int mobvista_reward_title_textcolor = 2131099818;
        public static final int mobvista_reward_white = 2131099819;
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
