/*
 * Firebase database model with two private fields that neither constructor sets; unknown stored
 * properties are ignored on read.
 */
package com.quaratro.guiatvandroid.objects;

import com.google.firebase.database.IgnoreExtraProperties;

@IgnoreExtraProperties
public class Channels {

    private String id;
    private String channel;

    public Channels() {
    }

    public Channels(Channel channel) {
    }

    @Override
    public String toString() {
        return("Channels Payoooo");
    }
}
