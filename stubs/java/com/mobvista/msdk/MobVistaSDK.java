/*
 * Stand-in for the Mobvista SDK (com.mobvista.msdk): the SDK.
 */
package com.mobvista.msdk;

import android.content.Context;

import java.util.Map;

public interface MobVistaSDK {
    Map<String, String> getMVConfigurationMap(String appId, String apiKey);

    void init(Map<String, String> configuration, Context context);
}
