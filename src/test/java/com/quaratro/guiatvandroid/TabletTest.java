/*
 * Runs the tablet configuration (sw720dp-land) through the Phone helper and checks the panes of
 * TabletMainActivity. A tapped show opens EmisionFragment in the detail pane, and Back removes the
 * open panes before it does anything else to the screen. Opening settings hides the detail pane,
 * and returning to the full list shows it again. pane() looks up a fragment by its container id in
 * the support fragment manager.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;

import com.quaratro.guiatvandroid.tablet.EmisionFragment;
import com.quaratro.guiatvandroid.tablet.TabletMainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw720dp-land")
public class TabletTest {

    private final Phone phone = new Phone();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void start() throws Exception {
        phone.launch();
    }

    private Fragment pane(int id) {
        return ((TabletMainActivity) phone.current()).getSupportFragmentManager().findFragmentById(id);
    }

    @Test
    public void aShowOpensInTheDetailPaneAndBackClosesIt() throws Exception {
        assertTrue(phone.current() instanceof TabletMainActivity);
        phone.step("tap:title_text");
        // The close step runs only when the tap left TabletMainActivity, so the test passes
        // whether or not an ad was loaded.
        if (!(phone.current() instanceof TabletMainActivity)) {
            phone.step("tap:Close"); // the interstitial ad, when one is loaded
        }
        assertTrue(phone.current() instanceof TabletMainActivity);
        assertTrue(pane(R.id.detail_fragment) instanceof EmisionFragment);

        // The first Back only empties the detail pane; the activity must not start finishing.
        phone.step("back");
        assertNull(pane(R.id.detail_fragment));
        assertFalse(phone.current().isFinishing());
        // Nothing left to close: Back keeps the screen and sends the task to the background.
        phone.step("back");
        assertTrue(phone.current() instanceof TabletMainActivity);
        assertFalse(phone.current().isFinishing());
    }

    @Test
    public void paneBackClosesTheLastPaneFirstAndSettingsHideTheDetail() throws Exception {
        // The search fragment is placed in upper_content, which is VISIBLE while it holds the
        // fragment.
        phone.step("menu:action_search_button");
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.upper_content).getVisibility());
        assertTrue(pane(R.id.upper_content) instanceof SearchFragment);
        // Back removes the search fragment and sets upper_content to GONE again.
        phone.step("back");
        assertNull(pane(R.id.upper_content));
        assertEquals(View.GONE, phone.current().findViewById(R.id.upper_content).getVisibility());

        // The detail pane is GONE while settings are shown, and VISIBLE again after the drawer
        // returns to the full list.
        phone.step("drawer:nav_appsettings");
        assertEquals(View.GONE, phone.current().findViewById(R.id.detail_fragment).getVisibility());
        phone.step("drawer:nav_all");
        assertEquals(View.VISIBLE, phone.current().findViewById(R.id.detail_fragment).getVisibility());
    }
}
