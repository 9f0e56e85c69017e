/*
 * Stand-in for the AppLovin SDK (com.applovin.sdk): SDK settings.
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
