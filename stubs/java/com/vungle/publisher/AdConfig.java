/*
 * Stand-in for the Vungle SDK (com.vungle.publisher): play options.
 */
package com.vungle.publisher;

public class AdConfig {
}
