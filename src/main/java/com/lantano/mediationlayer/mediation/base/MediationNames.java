/*
 * Defines the integer codes that identify each ad network. It translates a code into either a
 * display name or the fully qualified name of that network's main mediation class in
 * ClazzesMediation. Mediation.getHumanReadableName goes through convertMediationIntToStringName.
 * Neither converter throws on an unknown code; each falls back to a fixed value instead.
 */
package com.lantano.mediationlayer.mediation.base;

import android.support.annotation.NonNull;

public final class MediationNames {
    public static final int MEDIATION_ADCOLONY = 1003;
    public static final int MEDIATION_ADMOB = 1002;
    public static final int MEDIATION_APPLOVIN = 1008;
    public static final int MEDIATION_CHARTBOOST = 1007;
    public static final int MEDIATION_FACEBOOK = 1009;
    public static final int MEDIATION_DRARATIX = 1015;
    public static final int MEDIATION_INMOBI = 1012;
    /**
     * Code 1006 is retired. It is private, missing from getMediationNames and handled by neither
     * converter, so it yields "Not supported" and "".
     */
    @Deprecated
    private static final int MEDIATION_KIIP = 1006;
    public static final int MEDIATION_LANTANO = 1001;
    public static final int MEDIATION_MOBUSICROSS = 1010;
    public static final int MEDIATION_MOBUSICUSTOM = 1011;
    public static final int MEDIATION_MOBVISTA = 1014;
    public static final int MEDIATION_MOPUB = 1016;
    public static final int MEDIATION_STARTAPP = 1013;
    public static final int MEDIATION_UNITYADS = 1004;
    public static final int MEDIATION_VUNGLE = 1005;

    /**
     * The constructor is private because the class only holds static members.
     */
    private MediationNames() {
    }

    /**
     * Returns a new 15-element array on each call, listing every active code in ascending order
     * with 1006 excluded.
     */
    public static int[] getMediationNames() {
        return new int[]{MEDIATION_LANTANO, MEDIATION_ADMOB, MEDIATION_ADCOLONY, MEDIATION_UNITYADS, MEDIATION_VUNGLE, MEDIATION_CHARTBOOST, MEDIATION_APPLOVIN, MEDIATION_FACEBOOK, MEDIATION_MOBUSICROSS, MEDIATION_MOBUSICUSTOM, MEDIATION_INMOBI, MEDIATION_STARTAPP, MEDIATION_MOBVISTA, MEDIATION_DRARATIX, MEDIATION_MOPUB};
    }

    @NonNull
    public static String convertMediationIntToStringName(int mediationName) {
        // Any code not listed here falls to default and returns "Not supported" rather than
        // throwing. For example, 1016 gives "Mopub", while 1006 or 0 give "Not supported".
        switch (mediationName) {
            case MEDIATION_LANTANO:
                return "Lantano";
            case MEDIATION_ADMOB:
                return "Admob";
            case MEDIATION_ADCOLONY:
                return "AdColony";
            case MEDIATION_UNITYADS:
                return "UnityAds";
            case MEDIATION_VUNGLE:
                return "Vungle";
            case MEDIATION_CHARTBOOST:
                return "Chartboost";
            case MEDIATION_APPLOVIN:
                return "Applovin";
            case MEDIATION_FACEBOOK:
                return "Facebook";
            case MEDIATION_MOBUSICROSS:
                return "Lantano Promotion";
            case MEDIATION_MOBUSICUSTOM:
                return "Lantano Custom";
            case MEDIATION_INMOBI:
                return "Inmobi";
            case MEDIATION_STARTAPP:
                return "StartApp";
            case MEDIATION_MOBVISTA:
                return "Mobvista";
            case MEDIATION_DRARATIX:
                return "Draratix";
            case MEDIATION_MOPUB:
                return "Mopub";
            default:
                return "Not supported";
        }
    }

    @NonNull
    public static String convertMediationIntToClassMain(int mediationName) {
        // The three Lantano codes 1001, 1010 and 1011 all map to the same MAIN_LANTANO class, so
        // this mapping is not one-to-one.
        switch (mediationName) {
            case MEDIATION_LANTANO:
            case MEDIATION_MOBUSICROSS:
            case MEDIATION_MOBUSICUSTOM:
                return ClazzesMediation.MAIN_LANTANO;
            case MEDIATION_ADMOB:
                return ClazzesMediation.MAIN_ADMOB;
            case MEDIATION_ADCOLONY:
                return ClazzesMediation.MAIN_ADCOLONY;
            case MEDIATION_UNITYADS:
                return ClazzesMediation.MAIN_UNITYADS;
            case MEDIATION_VUNGLE:
                return ClazzesMediation.MAIN_VUNGLE;
            case MEDIATION_CHARTBOOST:
                return ClazzesMediation.MAIN_CHARTBOOST;
            case MEDIATION_APPLOVIN:
                return ClazzesMediation.MAIN_APPLOVIN;
            case MEDIATION_FACEBOOK:
                return ClazzesMediation.MAIN_FACEBOOK;
            case MEDIATION_INMOBI:
                return ClazzesMediation.MAIN_INMOBI;
            case MEDIATION_STARTAPP:
                return ClazzesMediation.MAIN_STARTAPP;
            case MEDIATION_MOBVISTA:
                return ClazzesMediation.MAIN_MOBVISTA;
            case MEDIATION_DRARATIX:
                return ClazzesMediation.MAIN_DRARATIX;
            case MEDIATION_MOPUB:
                return ClazzesMediation.MAIN_MOPUB;
            // An unknown code returns an empty string, not null, so callers must check for ""
            // before using the result as a class name.
            default:
                return "";
        }
    }
}
