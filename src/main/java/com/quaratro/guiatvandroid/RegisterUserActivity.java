package com.quaratro.guiatvandroid;

import android.support.v7.app.AppCompatActivity;

import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;

/**
 * A screen that needs the signed-in user: while it runs, the user's favourites and groups are kept
 * in step with the database, and a sign-in or sign-out registers or drops the user.
 */
public class RegisterUserActivity extends AppCompatActivity {

    private ProfileTracker profileTracker;

    @Override
    protected void onResume() {
        super.onResume();
        registerUser(Profile.getCurrentProfile());
        profileTracker = new ProfileTracker() {
            @Override
            protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                registerUser(currentProfile);
            }
        };
        profileTracker.startTracking();
    }

    @Override
    protected void onPause() {
        profileTracker.stopTracking();
        super.onPause();
    }

    private void registerUser(Profile profile) {
        ChannelHandler.instance(this).registerUser(this, profile != null ? profile.getId() : null);
    }
}
