/*
 * Holds, as a constant, the app's own C2D_MESSAGE permission name.
 */
package com.quaratro.guiatvandroid;

public final class Manifest {
    public final static class permission {
        public static final String C2D_MESSAGE = "com.quaratro.guiatvandroid.permission.C2D_MESSAGE";
    }
}
