package com.draratix.android.sdk.utility;

/**
 * The events an MRAID ad sends through {@link MraidJSInterface}.
 */
public interface OnMraidEventListener {

    void onClose();

    void onCreateCalendarEvent(String eventObject);

    void onOpen(String url);

    void onSetOrientationProperties(boolean allowOrientationChange, String forceOrientation);

    void onUseCustomClose(boolean useCustomClose);

    void playVideo(String url);

    void storePicture(String url);
}
