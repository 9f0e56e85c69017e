/*
 * Stand-in for the InMobi SDK (com.inmobi.ads): a load result.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
}
