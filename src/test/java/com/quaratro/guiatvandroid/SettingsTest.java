/*
 * Drives the settings screen through the Phone helper. Each test launches the app, opens settings
 * from the drawer, and taps through the country, list-image and synopsis preferences. It then
 * checks what AppSharedPreferences stored, the summary text shown beside each preference, and
 * which activity is current. StandInServer is started once, before any test of the class runs.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Http;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import standin.Phone;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Phone phone = new Phone();
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The country as the default locale names it. The list shows display names rather than codes,
     * so a tap needs this exact string and not "mx".
     */
    private final String mexico = new Locale("", "mx").getDisplayCountry();

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void openSettings() throws Exception {
        Phone.catchPhoenixExit();
        phone.launch();
        phone.step("drawer:nav_appsettings");
    }

    /** The summary beside the setting's title. */
    private String summary(String title) {
        // Assumes the title and its summary are siblings under one parent, as in the framework's
        // preference row. The casts fail if the title is not a TextView or the row has no
        // android.R.id.summary view.
        TextView row = (TextView) phone.find(title);
        return String.valueOf(((TextView) ((View) row.getParent()).findViewById(android.R.id.summary)).getText());
    }

    @Test
    public void countryChangeRestartsAppWithNewCountry() throws Exception {
        // Held so the test can prove that the restart built a new MainActivity instead of reusing
        // this one.
        Activity before = phone.current();
        phone.step("tap:País de la guía");
        phone.step("tap:" + mexico);
        phone.step("tap:Reiniciar");

        // After Reiniciar, mx is stored and the handler looked up without a country is the very
        // instance for mx, so the default lookup follows the stored country. Three channels is
        // what the mx guide must list, against eight for es in StartTest.
        assertEquals("mx", AppSharedPreferences.country(context));
        assertTrue(phone.current() instanceof MainActivity);
        assertNotSame(before, phone.current());
        assertSame(ChannelHandler.instance(context, "mx"), ChannelHandler.instance(context));
        assertEquals(3, ChannelHandler.instance(context).getAll().size());
    }

    @Test
    public void countryCancelWritesOldValueBackAndAsksAgainNextTime() throws Exception {
        phone.step("tap:País de la guía");
        phone.step("tap:" + mexico);
        phone.step("tap:Cancelar");

        // Cancel must write es back and turn the summary back to the es display name without
        // closing the screen.
        assertEquals("es", AppSharedPreferences.country(context));
        assertEquals(new Locale("", "es").getDisplayCountry(), summary("País de la guía"));
        assertFalse(phone.current().isFinishing());
        // Choosing mx again must raise the Reiniciar prompt once more, so the cancelled choice was
        // not remembered.
        phone.step("tap:País de la guía");
        phone.step("tap:" + mexico);
        phone.find("Reiniciar");
    }

    @Test
    public void summariesFollowStoredValuesThatReadersUnderstand() throws Exception {
        phone.step("tap:Imágenes en las listas");
        phone.step("tap:Solo con Wi-Fi");
        phone.step("tap:Líneas de la sinopsis");
        phone.step("tap:6 líneas");

        assertEquals("Solo con Wi-Fi", summary("Imágenes en las listas"));
        // The option Solo con Wi-Fi is stored as the number 2.
        assertEquals(2, (int) AppSharedPreferences.listThumbs(context));
        // Robolectric's network is mobile data: thumbnails wait for Wi-Fi.
        assertFalse(Http.showOnConditionalNetwork(context, AppSharedPreferences.listThumbs(context)));
        assertEquals("6 líneas", summary("Líneas de la sinopsis"));
        assertEquals(6, (int) AppSharedPreferences.overviewLines(context));

        // Leaving through the drawer must remove the fragment tagged settings.
        phone.step("drawer:nav_all");
        assertNull(phone.current().getFragmentManager().findFragmentByTag("settings"));
    }
}
