/*
 * Shows a splash layout while a BootHandler loads the app's data, then opens the phone or tablet
 * main screen and closes itself. The device_type integer resource chooses the target. Resume,
 * pause and destroy are forwarded to the handler, which stays null when the activity closes early
 * on a relaunch from the launcher.
 */
package com.quaratro.guiatvandroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.quaratro.guiatvandroid.handlers.BootHandler;
import com.quaratro.guiatvandroid.tablet.TabletMainActivity;

public class SplashActivity extends AppCompatActivity {

    public static final Integer SPLASH_SCREEN_DELAY = 500;

    BootHandler bootHandler;

    /**
     * The context is cast to Activity to finish it, so the handler must pass an Activity here.
     */
    BootHandler.Callback callback = new BootHandler.Callback() {
        @Override
        public void onSuccess(Context context) {
            // A device_type of 0 starts MainActivity; any other value starts TabletMainActivity.
            if(context.getResources().getInteger(R.integer.device_type) == 0)
            {
                Intent mainIntent = new Intent().setClass(context,
                        MainActivity.class);
                try {
                    // A failure to start the activity is ignored, and the splash still finishes.
                    context.startActivity(mainIntent);
                }catch (Exception e){}
                ((Activity) context).finish();
            }else
            {
                Intent mainIntent = new Intent().setClass(context,
                        TabletMainActivity.class);
                context.startActivity(mainIntent);
                ((Activity) context).finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Started again from the launcher on top of an existing task: just close
        // so the activity already running is shown.
        if (!isTaskRoot()
                && getIntent().hasCategory(Intent.CATEGORY_LAUNCHER)
                && getIntent().getAction() != null
                && getIntent().getAction().equals(Intent.ACTION_MAIN)) {

            finish();
            return;
        }

        setContentView(R.layout.activity_splash);

        /* Loads the data and launches the first activity through the callback */
        bootHandler = new BootHandler(this, callback);

    }

    @Override protected void onResume() {
        // bootHandler is null when onCreate returned early, so each lifecycle forward checks it
        // first.
        if (bootHandler != null) {
            bootHandler.onResume();
        }
        super.onResume();
    }

    @Override protected void onPause() {
        if (bootHandler != null) {
            bootHandler.onPause();
        }
        super.onPause();
    }

    @Override protected void onDestroy() {
        if (bootHandler != null) {
            bootHandler.onDestroy();
        }
        super.onDestroy();
    }
}
