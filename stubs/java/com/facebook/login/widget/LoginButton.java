/*
 * Stand-in for the Facebook SDK's LoginButton (login widget). No network: a click signs in one
 * local user, setting the current AccessToken and Profile, which tells the ProfileTrackers.
 */
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.Profile;

import java.util.List;

public class LoginButton extends Button {

    private static final String LOCAL_USER_ID = "10000001";
    private static final String LOCAL_USER_NAME = "Usuario Local";

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.buttonStyle);
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (getText().length() == 0)
            setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AccessToken.setCurrentAccessToken(new AccessToken("local-" + LOCAL_USER_ID, LOCAL_USER_ID));
                Profile.setCurrentProfile(new Profile(LOCAL_USER_ID, LOCAL_USER_NAME));
            }
        });
    }

    /** The local sign-in starts no activity, so there is no result to hand to the fragment. */
    public void setFragment(Fragment fragment) {
    }

    /** The local user grants every permission asked. */
    public void setReadPermissions(List<String> permissions) {
    }
}
