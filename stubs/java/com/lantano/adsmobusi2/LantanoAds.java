/*
 * Stand-in for Lantano's house-ads SDK (com.lantano.adsmobusi2). The mediation only checks that
 * the class is present (PreConditions.checkMandatoryMediation); no member is called.
 */
package com.lantano.adsmobusi2;

public final class LantanoAds {
    private LantanoAds() {
    }
}
