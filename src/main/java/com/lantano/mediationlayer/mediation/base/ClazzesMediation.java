/*
 * Holds the fully qualified names of the per-network mediation classes, all under
 * PACKAGE_MEDIATION_PREFIX. There is one MAIN_ constant per network and one array per ad format.
 * MediationNames maps a numeric network code to one of the MAIN_ constants, and the static getters
 * hand the format arrays to callers. Nothing is created or loaded here: the class is a constant
 * table with no state beyond its static fields.
 */
package com.lantano.mediationlayer.mediation.base;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ClazzesMediation {
    /**
     * These are package-private, so outside this package they are reached only through
     * MediationNames.convertMediationIntToClassMain. MAIN_LANTANO and PACKAGE_MEDIATION_PREFIX are
     * public and can be read directly.
     */
    static final String MAIN_ADCOLONY = "com.lantano.mediationlayer.mediation.adcolony.AdColonyMediation";
    static final String MAIN_ADMOB = "com.lantano.mediationlayer.mediation.admob.AdmobMediation";
    static final String MAIN_APPLOVIN = "com.lantano.mediationlayer.mediation.applovin.ApplovinMediation";
    static final String MAIN_CHARTBOOST = "com.lantano.mediationlayer.mediation.chartboost.ChartboostMediation";
    static final String MAIN_FACEBOOK = "com.lantano.mediationlayer.mediation.facebook.FacebookMediation";
    static final String MAIN_DRARATIX = "com.lantano.mediationlayer.mediation.draratix.DraratixMediation";
    static final String MAIN_INMOBI = "com.lantano.mediationlayer.mediation.inmobi.InmobiMediation";
    /**
     * Three codes share this one target: 1001, 1010 and 1011, as mapped in
     * MediationNames.convertMediationIntToClassMain.
     */
    public static final String MAIN_LANTANO = "com.lantano.mediationlayer.mediation.lantano.NoLantanoMediation";
    static final String MAIN_MOBVISTA = "com.lantano.mediationlayer.mediation.mobvista.MobvistaMediation";
    static final String MAIN_MOPUB = "com.lantano.mediationlayer.mediation.mopub.MopubMediation";
    static final String MAIN_STARTAPP = "com.lantano.mediationlayer.mediation.startapp.StartAppMediation";
    static final String MAIN_UNITYADS = "com.lantano.mediationlayer.mediation.unityads.UnityAdsMediation";
    static final String MAIN_VUNGLE = "com.lantano.mediationlayer.mediation.vungle.VungleMediation";
    public static final String PACKAGE_MEDIATION_PREFIX = "com.lantano.mediationlayer.mediation";
    /**
     * Each format array keeps a fixed order. One network can appear in several formats under a
     * class name specific to that format; for example, Inmobi has entries in BANNER, INTERSTITIAL
     * and REWARDED.
     */
    private static final String[] BANNER = new String[]{"com.lantano.mediationlayer.mediation.admob.AdmobBannerMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoGeneralBannerMediation", "com.lantano.mediationlayer.mediation.facebook.FacebookBannerMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCrossBannerMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCustomBannerMediation", "com.lantano.mediationlayer.mediation.inmobi.InmobiBannerMediation", "com.lantano.mediationlayer.mediation.startapp.StartAppBannerMediation", "com.lantano.mediationlayer.mediation.mopub.MopubBannerMediation"};
    private static final String[] INTERSTITIAL = new String[]{"com.lantano.mediationlayer.mediation.admob.AdmobInterstitialMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoGeneralInterstitialMediation", "com.lantano.mediationlayer.mediation.facebook.FacebookInterstitialMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCrossInterstitialMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCustomInterstitialMediation", "com.lantano.mediationlayer.mediation.inmobi.InmobiInterstitialMediation", "com.lantano.mediationlayer.mediation.startapp.StartAppInterstitialMediation", "com.lantano.mediationlayer.mediation.mobvista.MobvistaInterstitialMediation", "com.lantano.mediationlayer.mediation.mopub.MopubInterstitialMediation"};
    private static final String[] REWARDED = new String[]{"com.lantano.mediationlayer.mediation.adcolony.AdColonyRewardedMediation", "com.lantano.mediationlayer.mediation.unityads.UnityAdsRewardedMediation", "com.lantano.mediationlayer.mediation.vungle.VungleRewardedMediation", "com.lantano.mediationlayer.mediation.chartboost.ChartboostRewardedMediation", "com.lantano.mediationlayer.mediation.applovin.ApplovinRewardedMediation", "com.lantano.mediationlayer.mediation.inmobi.InmobiRewardedMediation", "com.lantano.mediationlayer.mediation.startapp.StartAppRewardedMediation", "com.lantano.mediationlayer.mediation.draratix.DraratixRewardedMediation", "com.lantano.mediationlayer.mediation.mobvista.MobvistaRewardedMediation"};
    private static final String[] VIDEO = new String[]{"com.lantano.mediationlayer.mediation.adcolony.AdColonyVideoMediation", "com.lantano.mediationlayer.mediation.unityads.UnityAdsVideoMediation", "com.lantano.mediationlayer.mediation.vungle.VungleVideoMediation", "com.lantano.mediationlayer.mediation.chartboost.ChartboostVideoMediation", "com.lantano.mediationlayer.mediation.applovin.ApplovinVideoMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCrossVideoMediation", "com.lantano.mediationlayer.mediation.lantano.LantanoCustomVideoMediation"};

    /**
     * Returns the shared static array itself, not a copy, so writing into it changes the list for
     * every later caller. The other three single-format getters behave the same way.
     */
    @NonNull
    public static String[] getBannerClazzes() {
        return BANNER;
    }

    @NonNull
    public static String[] getInterstitialClazzes() {
        return INTERSTITIAL;
    }

    @NonNull
    public static String[] getRewardedClazzes() {
        return REWARDED;
    }

    @NonNull
    public static String[] getVideoClazzes() {
        return VIDEO;
    }

    /**
     * Builds a fresh array on every call. All INTERSTITIAL names come first, in order, followed by
     * all VIDEO names, giving 9 + 7 = 16 entries. Entries are not de-duplicated, and because the
     * result is new, callers may modify it without touching the source arrays.
     */
    @NonNull
    public static String[] getInterVideoClazzes() {
        List<String> listClazzes = new ArrayList<>();
        Collections.addAll(listClazzes, INTERSTITIAL);
        Collections.addAll(listClazzes, VIDEO);
        // The presized array is exactly big enough, so toArray fills and returns this same
        // instance instead of allocating another.
        String[] arrayString = new String[listClazzes.size()];
        return listClazzes.toArray(arrayString);
    }
}
