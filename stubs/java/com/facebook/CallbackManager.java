/*
 * Stand-in for the Facebook SDK's CallbackManager (login). The stand-in login signs in locally and
 * starts no activity, so no activity result is ever the SDK's: onActivityResult handles none.
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
