package com.lantano.mediationlayer.mediation.unityads;

public final class R {

    public static final class color {
        public static final int background_grey = 2131099680;
        public static final int background_orange = 2131099683;
        public static final int color_no = 2131099710;
        public static final int color_yes = 2131099711;
    }

    public static final class dimen {
        public static final int default_margin = 2131165300;
        public static final int default_marginDouble = 2131165301;
        public static final int default_marginHalf = 2131165302;
        public static final int default_padding = 2131165303;
        public static final int default_paddingHalf = 2131165304;
        public static final int progressbar_size = 2131165397;
    }

    public static final class id {
        public static final int available = 2131296313;
        public static final int banner = 2131296316;
        public static final int button_clear = 2131296327;
        public static final int button_fetch = 2131296330;
        public static final int button_init = 2131296331;
        public static final int button_up = 2131296333;
        public static final int dashboardInfo = 2131296392;
        public static final int fetch = 2131296429;
        public static final int interstitial = 2131296475;
        public static final int layout_toolbox = 2131296483;
        public static final int layout_types = 2131296484;
        public static final int listView = 2131296492;
        public static final int name = 2131296567;
        public static final int premium = 2131296615;
        public static final int progressbar_fetch = 2131296624;
        public static final int rewarded = 2131296628;
        public static final int scroll_console = 2131296678;
        public static final int text_console = 2131296737;
        public static final int text_title = 2131296739;
        public static final int version = 2131296786;
        public static final int video = 2131296787;
    }

    public static final class integer {
        public static final int console_maxLines = 2131361798;
    }

    public static final class layout {
        public static final int activity_test = 2131427368;
        public static final int item_test = 2131427434;
    }

    public static final class string {
        public static final int console_clear = 2131755114;
        public static final int console_initText = 2131755115;
        public static final int console_up = 2131755116;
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
}
