/*
 * Stand-in for the Mobvista SDK (com.mobvista.msdk.out): the SDK instance. It
 * is started by init with an app id and an api key; the ads load only then.
 */
package com.mobvista.msdk.out;

import android.content.Context;

import com.mobvista.msdk.MobVistaSDK;

import java.util.HashMap;
import java.util.Map;

import adstandin.Ads;

public class MobVistaSDKFactory {
    static boolean started;

    public static MobVistaSDK getMobVistaSDK() {
        return new MobVistaSDK() {
            @Override
            public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
                Map<String, String> map = new HashMap<>();
                map.put("appId", appId);
                map.put("apiKey", apiKey);
                return map;
            }

            @Override
            public void init(Map<String, String> configuration, Context context) {
                started = Ads.hasId(configuration.get("appId")) && Ads.hasId(configuration.get("apiKey"));
            }
        };
    }
}
