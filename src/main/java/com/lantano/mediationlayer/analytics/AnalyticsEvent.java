/*
 * Kinds of analytics event: a load's success or failure, a show, a click.
 */
package com.lantano.mediationlayer.analytics;

public enum AnalyticsEvent {
    REQUEST_SUCCESSFUL, REQUEST_FAILED, SHOW, CLICK
}
