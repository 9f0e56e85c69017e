/*
 * Checks app start. SplashActivity is built and set up, the main looper is idled so work posted
 * during start-up runs, and the intent it started is checked for the phone or tablet main screen.
 * The tests also check what start-up leaves in AppSharedPreferences and ChannelHandler, that
 * BootHandler waits for onResume, and that Back finishes a MainActivity that is not its task's
 * root.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.quaratro.guiatvandroid.handlers.BootHandler;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.tablet.TabletMainActivity;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Test
    public void splashOpensMainScreenWithChannelsLoaded() {
        // setup() runs create, start and resume. The idle that follows runs what those steps
        // posted, before the started intent is read.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        // Robolectric's getNextStartedActivity removes the oldest recorded intent and returns it,
        // so each intent can be read only once.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("es", AppSharedPreferences.country(context));
        ChannelHandler channels = ChannelHandler.instance(context);
        assertTrue(channels.channelsLoaded());
        // The es guide has eight channels, and channel id 1 is named Canal Uno.
        assertEquals(8, channels.getAll().size());
        assertEquals("Canal Uno", channels.getChannel(1).getName());

        // The intent the splash started is used to build MainActivity, as the system would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.nav_view) != null);
    }

    /**
     * The sw720dp-land qualifier (a smallest width of 720dp, in landscape) is what makes the
     * splash pick TabletMainActivity.
     */
    @Test
    @Config(qualifiers = "sw720dp-land")
    public void tabletOpensTabletScreen() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TabletMainActivity.class.getName(), shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bootWaitsForResumeAndKeepsOnlyOfferedCountry() {
        Context context = RuntimeEnvironment.getApplication();
        // zz is stored first so the test can see boot replace a country it does not offer with es.
        AppSharedPreferences.setCountry(context, "zz");
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards.
        final boolean[] called = {false};
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).create();
        BootHandler boot = new BootHandler(controller.get(), new BootHandler.Callback() {
            @Override
            public void onSuccess(Context c) {
                called[0] = true;
            }
        });
        // Only create has run, so idling must not reach onSuccess; the callback waits for
        // onResume.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(called[0]);
        boot.onResume();
        assertTrue(called[0]);
        assertEquals("es", AppSharedPreferences.country(context));
        // Boot leaves es and mx, in that order, as the offered countries.
        assertEquals("[es, mx]", AppSharedPreferences.countryList(context).toString());
        // After onDestroy the splash must have started no activity, since this callback only sets
        // the flag.
        boot.onDestroy();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void backOutsideTheTaskRootLeavesTheMainScreen() throws Exception {
        // Opened from a link in another app's task, the main screen is not the task's root.
        MainActivity main = Screens.startApp();
        // The shadow now reports that the activity is not the root of its task.
        shadowOf(main).setIsTaskRoot(false);
        // A full press, DOWN then UP, because Activity acts on Back when the key is released.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }
}
