/*
 * Stand-in for the Facebook SDK's Profile (login): the signed-in user's id and name. Setting the
 * current profile tells every tracking ProfileTracker.
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public final class Profile {

    private static Profile currentProfile;
    static final List<ProfileTracker> trackers = new ArrayList<>();

    private final String id;
    private final String name;

    public Profile(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public static synchronized Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old;
        List<ProfileTracker> told;
        synchronized (Profile.class) {
            old = currentProfile;
            currentProfile = profile;
            told = new ArrayList<>(trackers);
        }
        for (ProfileTracker tracker : told)
            tracker.onCurrentProfileChanged(old, profile);
    }
}
