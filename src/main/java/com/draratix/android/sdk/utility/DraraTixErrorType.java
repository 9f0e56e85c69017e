package com.draratix.android.sdk.utility;

/**
 * The kinds of client error the SDK reports to the ad server through ApiHelper.sendClientError.
 */
public enum DraraTixErrorType {
    HYPRErrorTypeFailureToLoad,
    HYPRErrorTypeMissingImageParameterError,
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeUnspecified,
    HYPRErrorTypeVastCachingAssetError,
    HYPRErrorTypeVastCachingVastTagError,
    HYPRErrorTypeVastParsingVastTagError,
    HYPRErrorTypeVastPlayerError
}
