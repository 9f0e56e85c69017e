/*
 * Stand-in for the AdColony SDK (com.adcolony.sdk): app options.
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
}
