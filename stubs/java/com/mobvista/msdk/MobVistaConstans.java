/*
 * Stand-in for the Mobvista SDK (com.mobvista.msdk): SDK switches.
 */
package com.mobvista.msdk;

public class MobVistaConstans {
    public static boolean INIT_UA_IN = true;
}
