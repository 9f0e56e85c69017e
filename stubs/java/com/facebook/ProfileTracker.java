/*
 * Stand-in for the Facebook SDK's ProfileTracker (login): while tracking, it hears each change of
 * the current Profile.
 */
package com.facebook;

public abstract class ProfileTracker {

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        synchronized (Profile.class) {
            if (!Profile.trackers.contains(this))
                Profile.trackers.add(this);
        }
    }

    public void stopTracking() {
        synchronized (Profile.class) {
            Profile.trackers.remove(this);
        }
    }
}
