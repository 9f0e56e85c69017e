/*
 * Robolectric tests of channel groups and favourites: creating, filling, renaming, ordering and
 * deleting groups, editing the favourites, and syncing both with the signed-in user's Firebase
 * data. Groups are seeded with stored() in the Spanish guide's preferences before the main screen
 * is started with groups(), which opens the groups section. Dialogs are filled with name() and
 * answered through Steps, and the handler's state is read back with groupIds(). Firebase is read
 * with read(), which waits on the looper for a single value.
 */
package com.quaratro.guiatvandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.facebook.login.widget.LoginButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.Group;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

    /**
     * Two groups, Cine (101) holding channel 5 and Noticias (102) holding channel 1.
     */
    private static final String CINE_NOTICIAS = "[{\"id\":101,\"name\":\"Cine\",\"channels\":[5]},{\"id\":102,\"name\":\"Noticias\",\"channels\":[1]}]";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
    }

    @Before
    public void signedOut() throws Exception {
        // Each test starts from a reset app state and signed out.
        Steps.reset();
    }

    /** Groups kept on the device before the app starts. */
    private static void stored(String groups) {
        // The preferences file carries the country code, es; it is written before the app starts
        // so the handler loads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("FAVOURITES_LIST_es", 0).edit()
                .putString(ChannelHandler.GROUPS_LIST, groups).commit();
    }

    /** The groups section of the main screen. */
    private static MainActivity groups() throws Exception {
        MainActivity main = Screens.startApp();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_groupssettings, 0);
        // Lets the switch to the groups section finish before its views are used.
        Steps.idle();
        return main;
    }

    private static RecyclerView list(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.group_list);
    }

    /** Types the name into the group dialog shown last and accepts it. */
    private static void name(String name) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.group_input)).setText(name);
        // Accepting sends the typed name to whatever the dialog was opened for: a new group or a
        // rename.
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
    }

    private static List<Integer> groupIds(Activity activity) {
        // The map's key order is the groups' order, which dragAGroupAboveAnother checks.
        return new ArrayList<>(ChannelHandler.instance(activity).getGroups().keySet());
    }

    @Test
    public void createAGroupFillItAndRenameIt() throws Exception {
        MainActivity main = groups();
        main.findViewById(R.id.add_group_button).performClick();
        name("Deportes");
        // The new group gets its own row; tapping it opens the group's screen.
        Steps.tapRow(list(main), "Deportes");
        GroupActivity group = (GroupActivity) Steps.next(main);
        group.findViewById(R.id.add_group_button).performClick();
        Activity picker = Steps.next(group);
        Steps.tapRow(list(picker), "Deportes 24");
        Steps.tapRow(list(picker), "Canal Uno");
        // Picked channels are listed in the order chosen, each with its type.
        assertEquals(Arrays.asList("Deportes 24 | Deportes", "Canal Uno | Generalistas"), Screens.rows(list(group)));
        // The main list's row for the group shows its channel count.
        assertTrue(Screens.rows(list(main)).contains("Deportes | 2 canales"));

        group.onOptionsItemSelected(shadowOf(group).getOptionsMenu().findItem(R.id.action_edit_button));
        // The edit action opens the same name dialog; the new name becomes the screen's title.
        name("Deportes y más");
        assertEquals("Deportes y más", group.getSupportActionBar().getTitle());
    }

    @Test
    public void dragAGroupAboveAnother() throws Exception {
        stored(CINE_NOTICIAS);
        MainActivity main = groups();
        RecyclerView list = list(main);
        // Calls the list's touch callback directly, moving Noticias above Cine.
        Steps.touch(list).onMove(list, Steps.row(list, "Noticias"), Steps.row(list, "Cine"));
        assertEquals(Arrays.asList(102, 101), groupIds(main));
        // The favourites stay first.
        assertEquals(0, Steps.touch(list).getMovementFlags(list, Steps.row(list, "Favoritos")));
        assertTrue(!Steps.touch(list).onMove(list, Steps.row(list, "Noticias"), Steps.row(list, "Favoritos")));
    }

    @Test
    public void deleteGroupsAfterConfirming() throws Exception {
        stored(CINE_NOTICIAS);
        MainActivity main = groups();
        Steps.swipe(list(main), "Cine");
        // Cancelling the swipe keeps all three rows: the favourites and both groups.
        Steps.answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(3, list(main).getAdapter().getItemCount());
        Steps.swipe(list(main), "Cine");
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        // Confirming removes Cine, leaving Noticias.
        assertEquals(Arrays.asList(102), groupIds(main));

        Steps.tapRow(list(main), "Noticias");
        GroupActivity group = (GroupActivity) Steps.next(main);
        // Deleting from the group's own screen also asks first; confirming closes the screen and
        // leaves no groups.
        group.onOptionsItemSelected(shadowOf(group).getOptionsMenu().findItem(R.id.action_delete_button));
        Steps.answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(group.isFinishing());
        assertTrue(groupIds(main).isEmpty());
    }

    @Test
    public void editTheFavourites() throws Exception {
        MainActivity main = groups();
        Steps.tapRow(list(main), "Favoritos");
        GroupActivity favourites = (GroupActivity) Steps.next(main);
        // The favourites screen has no delete action.
        assertNull(shadowOf(favourites).getOptionsMenu().findItem(R.id.action_delete_button));
        favourites.findViewById(R.id.add_group_button).performClick();
        Steps.tapRow(list(Steps.next(favourites)), "Cuarta");
        Steps.swipe(list(favourites), "Canal Uno");
        // Cuarta is added at the end and the swiped channel is dropped, the rest keeping their
        // order.
        assertEquals(Arrays.asList(2, 5, 4), ChannelHandler.instance(main).getFavorites());
        assertEquals(Arrays.asList("Canal Dos | Generalistas", "Cine Plus | Cine", "Cuarta | Generalistas"), Screens.rows(list(favourites)));
    }

    private static DataSnapshot read(DatabaseReference reference) {
        // A one-element array so the listener can hand the snapshot back out.
        DataSnapshot[] found = new DataSnapshot[1];
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                found[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Delivers the listener's callback; the result stays null if none came.
        Steps.idle();
        return found[0];
    }

    @Test
    public void signedInUsersGroupsAreWrittenToAndReadFromTheDatabase() throws Exception {
        stored(CINE_NOTICIAS);
        MainActivity main = groups();
        // Clicking a login button signs the user in; the user's data then sits under
        // users/10000001.
        new LoginButton(main).performClick();
        Steps.tapRow(list(main), "Cine");
        GroupActivity group = (GroupActivity) Steps.next(main);

        DatabaseReference groups = FirebaseDatabase.getInstance().getReference("users/10000001/groups/es");
        List<Group> stored = read(groups).getValue(new GenericTypeIndicator<List<Group>>() {});
        assertEquals("Cine", stored.get(0).name);
        // A group's channels are stored as a comma-separated string.
        assertEquals("5", stored.get(0).getChannels());
        // Favourites are kept in the same form, under the country.
        assertEquals("1,2,5", read(FirebaseDatabase.getInstance().getReference("users/10000001/favourites/es")).getValue(String.class));

        // Another device of the user leaves only one group, renamed.
        Group series = new Group(new JSONObject("{\"id\":102,\"name\":\"Series\",\"channels\":[3]}"), true);
        // Replacing the groups in the database, as another device would, is followed by the app.
        groups.setValue(Arrays.asList(series));
        Steps.idle();
        assertEquals(Arrays.asList(102), groupIds(main));
        assertEquals("Series", ChannelHandler.instance(main).getGroup(102).name);
        // The screen of Cine, now gone, closes itself.
        assertTrue(group.isFinishing());
        // A further update reaches the closing screen before it pauses.
        main.sendBroadcast(new Intent(ChannelHandler.CHANNELS_ASYNC_UPDATE));
        Steps.idle();
        assertTrue(group.isFinishing());
    }

    /** Mexico's guide and a third one (not Spain's) each keep their own favourites and groups. */
    @Test
    public void twoOtherCountriesKeepTheirOwnFavouritesAndGroups() throws Exception {
        android.content.Context app = RuntimeEnvironment.getApplication();
        // Colombia's guide gets default favourites "31" and a single channel, written before its
        // handler is made.
        FirebaseDatabase.getInstance().getReference("countries/co").setValue(java.util.Map.of("defaults", "31", "channels",
                java.util.Map.of("c31", java.util.Map.of("id", 31, "name", "Caracol", "order", 1, "type", "generalistas", "version", 1))));
        ChannelHandler mexico = ChannelHandler.instance(app, "mx");
        Steps.idle();
        // Mexico's changes are made first, so Colombia's check below shows they did not leak into
        // another country.
        mexico.updateFavorites(app, new ArrayList<>(Arrays.asList(22, 23)));
        mexico.newGroup(app, "Cine");
        ChannelHandler colombia = ChannelHandler.instance(app, "co");
        Steps.idle();
        // Colombia's favourites come from its defaults, and it has no groups.
        assertEquals(Arrays.asList(31), colombia.getFavorites());
        assertTrue(colombia.getGroups().isEmpty());

        Steps.reset();
        // After reset, Mexico's handler reloads what was kept for it.
        mexico = ChannelHandler.instance(app, "mx");
        Steps.idle();
        assertEquals(Arrays.asList(22, 23), mexico.getFavorites());
        assertEquals("Cine", mexico.getGroups().values().iterator().next().name);
    }

    @Test
    public void atMostTwentyGroups() throws Exception {
        StringBuilder twenty = new StringBuilder("[");
        for (int i = 1; i <= 20; i++) {
            // Builds twenty groups, G1 to G20, each with no channels.
            twenty.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"name\":\"G").append(i).append("\",\"channels\":[]}");
        }
        stored(twenty.append("]").toString());
        MainActivity main = groups();
        main.findViewById(R.id.add_group_button).performClick();
        // With twenty groups the add button shows a dialog with no name input, so no group can be
        // added.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.group_input));
    }

    @Test
    public void groupNamesHaveAtMostFiftyCharacters() throws Exception {
        MainActivity main = groups();
        main.findViewById(R.id.add_group_button).performClick();
        name("Una lista de canales con un nombre larguísimo que no cabe");
        // The name is cut to its first fifty characters, ending in "que ".
        assertEquals("Una lista de canales con un nombre larguísimo que ", ChannelHandler.instance(main).getGroups().values().iterator().next().name);
    }
}
