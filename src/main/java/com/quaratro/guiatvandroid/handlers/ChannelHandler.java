/*
 * Keeps, for each country code, the channel catalogue, the user's favourite channel ids and the
 * user's channel groups, and mirrors each one in Android SharedPreferences and in Firebase
 * Realtime Database. The nested ChannelsData listens to the country's channel node and rebuilds
 * the channel and category lookups on every snapshot. It then prunes the favourites and refreshes
 * the groups against the loaded ids. Favourites and groups are stored locally as JSON strings and
 * are written only when the string differs; after registerUser attaches listeners, each such write
 * also schedules an upload to the user's node one second later. Every change that takes effect
 * ends in a CHANNELS_ASYNC_UPDATE broadcast.
 */
package com.quaratro.guiatvandroid.handlers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.GenericTypeIndicator;
import com.google.firebase.database.ValueEventListener;
import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.objects.Category;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.Group;
import com.quaratro.guiatvandroid.utils.AppSharedPreferences;
import com.quaratro.guiatvandroid.utils.Basic;
import com.quaratro.guiatvandroid.utils.HelperFirebaseDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Built only through instance(), which caches one object per country code, so every caller for a
 * country shares the same favourites, groups and channel listeners.
 */
public class ChannelHandler {
    //Constantes de nombres
    public final static String SHARED_PREFERENCES_NAME_SPACE = "FAVOURITES_LIST";
    /**
     * Key inside the per-country preferences file that holds the favourite ids as a JSON array
     * string, for example "[3, 7]".
     */
    public final static String FAVORITES_LIST = "FAVOURITES_LIST";
    /**
     * Key holding the groups as a JSON array of Group.toJSONObject() values.
     */
    public final static String GROUPS_LIST = "GROUPS_LIST";
    /**
     * Key holding channels.toString() of the last snapshot, sorted by getOrder; it is written and
     * never read here.
     */
    public final static String CHANNEL_LIST = "CHANNEL_LIST";

    /**
     * Format for the public per-country node; getFirebasePath appends a sub-path such as
     * "/channels" or "/defaults".
     */
    private static final String FIREBASE_PATH = "countries/%s";
    /**
     * Action of every broadcast sent by sendUpdateBroadcast, whatever changed.
     */
    public static String CHANNELS_ASYNC_UPDATE = "com.quaratro.guiatvandroid.CHANNELS_ASYNC_UPDATE";
    /**
     * Boolean extra, set to true only by moveFavorites and moveGroups.
     */
    public static String EXTRA_PARAM_GROUPS_MOVED = "GROUPS_MOVED";
    public static String CHANNELS_ASYNC_NOTHING_UPDATE = "com.quaratro.guiatvandroid.CHANNELS_ASYNC_NOTHING_UPDATE";

    public final static String CONFIG_COUNTRY_ID= "CONFIG_COUNTRY_ID";

    //Control para almacenamiento entre múltiples países
    private  String CountryCode;
    /**
     * Cache keyed by country code. The Context given on the first call for a code is the one
     * captured by that instance's Firebase listeners; later calls only look the instance up.
     */
    private static HashMap<String, ChannelHandler> INSTANCES = new HashMap<>();
    /**
     * Creates the handler on first request for a country and returns the cached one afterwards, so
     * the channel listener is attached once per country.
     */
    public static ChannelHandler instance(Context context, String countryCode){
        if(!INSTANCES.containsKey(countryCode)){
            INSTANCES.put(countryCode, new ChannelHandler(context, countryCode));
        }
        return INSTANCES.get(countryCode);
    }
    /**
     * Uses the country stored in the app preferences, so switching countries yields a different
     * instance with separate data.
     */
    public static ChannelHandler instance(Context context){
        return instance(context, AppSharedPreferences.country(context));
    }

    //Guarda los Canales y Categorías
    private ChannelsData Channels;

    //Gestion de favoritos servicio de configuración por defecto
    private Integer favoriteDefaultNetworkFlag = 0;

    //Guarda los Favoritos
    private ArrayList<Integer> Favorites;
    /**
     * Pending delayed favourites upload; setFavoriteInFirebase cancels it before scheduling a new
     * one.
     */
    Basic.TaskHandle setFavoriteInFirebaseHandle;
    /**
     * The user's favourites node; it is set together with the listener below, and the listener
     * field being non-null is what marks a signed-in user.
     */
    private DatabaseReference favouriteDatabaseReference = null;
    /**
     * Non-null only while registerUser has a user attached; the delayed uploads check it before
     * writing.
     */
    private ValueEventListener favouriteValueEventListener = null;

    //Guarda los Grupos
    private GroupsData Groups;
    /**
     * The user's groups node, paired with the listener below in the same way as the favourites
     * node.
     */
    private DatabaseReference groupDatabaseReference = null;
    private ValueEventListener groupValueEventListener = null;

    //Constructor
    protected ChannelHandler(final Context context, String countryCode){
        // The country code must be set before ChannelsData, because its constructor builds the
        // Firebase path from it.
        CountryCode = countryCode;
        // Channels must exist before setFavorites, which filters ids through isChannel; right
        // after construction the map is empty, so the in-memory favourites list starts empty until
        // the first snapshot.
        Channels = new ChannelsData(context);
        setFavorites(context, idList2ArrayList(getFavoritesList(context)));
        // Groups is null here, so setGroups builds GroupsData from the stored JSON before the
        // refresh on the next line uses it.
        setGroups(context);
        Groups.refreshGroupsChannels(new ArrayList<Integer>(Channels.allChannels.keySet()));
    }

    /**
     * Example: ("es", "/channels") gives "countries/es/channels".
     */
    public static String getFirebasePath(String countryCode, String path){
        return String.format(FIREBASE_PATH, countryCode) + path;
    }
    /**
     * Example: uid "u1", country "es" and path "favourites" give "users/u1/favourites/es", so each
     * user keeps a separate list per country.
     */
    public static String getUserFirebasePath(String uid, String countryCode, String path){
        return "users/" + uid + "/" + path +"/" + countryCode;
    }

    /**
     * With a uid, attaches the favourites and groups listeners if none is attached yet; with null,
     * detaches them, which also stops the delayed uploads from writing.
     */
    public void registerUser(final Context context, final String uid){
        /** Lista local de favoritos y sincronizado con el servidor (Firebase)*/
        if(uid != null && favouriteValueEventListener == null){
            favouriteDatabaseReference = HelperFirebaseDatabase.getDatabase(
            ).getReference(getUserFirebasePath(uid, CountryCode, "favourites"));
            favouriteValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // An empty server node is seeded from the local list, joined without brackets.
                    // For example, local "[3, 7]" is uploaded as "3,7".
                    if (dataSnapshot.getValue(String.class) == null) {
                        favouriteDatabaseReference.setValue(joinId(idList2ArrayList(getFavoritesList(context))));
                    } else {
                        // The server keeps ids without brackets, so they are wrapped back into a
                        // JSON array: "3,7" becomes "[3,7]", which parses to [3, 7].
                        setFavorites(context, ChannelHandler.this.idList2ArrayList("["+dataSnapshot.getValue(String.class)+"]")) ;
                        // Marks favourites as settled, so a defaults reply still pending from
                        // setDefaultFavorites is discarded.
                        favoriteDefaultNetworkFlag=2;
                        sendUpdateBroadcast(context);
                    }

                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            favouriteDatabaseReference.addValueEventListener(favouriteValueEventListener);
        } else if(uid == null && favouriteValueEventListener != null) {
            favouriteDatabaseReference.removeEventListener(favouriteValueEventListener);
            favouriteValueEventListener = null;
        }

        if(uid != null && groupValueEventListener == null){
        /** Listado de grupos sincronizado con el servidor (Firebase)*/
            groupDatabaseReference = HelperFirebaseDatabase.getDatabase(
            ).getReference(getUserFirebasePath(uid, CountryCode, "groups"));

            groupValueEventListener = new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    GenericTypeIndicator<List<Group>> t = new GenericTypeIndicator<List<Group>>() {};
                    // An empty node is seeded with the local groups, or with the boolean false
                    // when there are none, which is the same marker setGroupsInFirebase writes.
                    if (dataSnapshot.getValue(false) == null) {
                        groupDatabaseReference.setValue(Groups.Groups.size() > 0 ?
                                Groups.toFirebaseObj(Groups.Groups) : false);
                    } else {
                        ArrayList<Group> data = new ArrayList<>();
                        // Only a list value is read as groups; any other shape, such as the false
                        // marker, leaves data empty, and updateGroups then clears the local groups
                        // if they were not already empty.
                        if(dataSnapshot.getValue(false) instanceof ArrayList){
                            data.addAll(dataSnapshot.getValue(t)) ;
                        }
                        updateGroups(context, data);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                }
            };
            groupDatabaseReference.addValueEventListener(groupValueEventListener);
        } else if(uid == null && groupValueEventListener != null) {
            groupDatabaseReference.removeEventListener(groupValueEventListener);
            groupValueEventListener = null;
        }
    }

    //Envío de actualizaciones
    private void sendUpdateBroadcast(Context context, HashMap<String, Boolean> extras){
        // Each extra is added as a boolean; with null extras the broadcast carries only the
        // action.
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(CHANNELS_ASYNC_UPDATE);
        if(extras!=null){
            for(String xtra: extras.keySet()){
                broadcastIntent.putExtra(xtra, (boolean)extras.get(xtra));
            }
        }
        context.sendBroadcast(broadcastIntent);
    }
    private void sendUpdateBroadcast(Context context){
        sendUpdateBroadcast(context, null);
    }


    /** Gestión de canales */

    //Carga de canales
    public boolean channelsLoaded(){
        // Becomes true on the first channel snapshot, even when that snapshot holds no channels.
        return Channels.channelsLoaded;
    }
    public boolean isChannel(Integer id){
        return Channels.allChannels.containsKey(id);
    }
    /**
     * Keeps the order of baseList; an id that is not among the loaded channels maps to null, and a
     * null list gives an empty map.
     */
    private LinkedHashMap<Integer, Channel> getChannelList(ArrayList<Integer> baseList){
        LinkedHashMap<Integer, Channel> channels = new LinkedHashMap<>();
        if(baseList != null) {
            for (Integer id : baseList) {
                channels.put(id, Channels.allChannels.get(id));
            }
        }
        return channels;
    }
    public Channel getChannel(Integer id){
        return  isChannel(id) ? Channels.allChannels.get(id) : null;
    }

    /** Gestión de favoritos */

    //Getters
    public ArrayList<Integer> getFavorites(){
        // Returns the live list, so changes made by the caller, as in toogleFavorites, change the
        // handler's state directly.
        return Favorites;
    }
    /**
     * In memory it keeps only ids of loaded channels, but it stores the full list it was given. It
     * returns true only when that list's toString() differs from the stored string; for example,
     * stored "[3, 7]" against list [3, 7] returns false. Reading the stored string first can start
     * the defaults request when nothing is stored yet.
     */
    private Boolean setFavorites(Context context, ArrayList<Integer> favorites_list){
        Boolean changed = false;
        ArrayList<Integer> favoriteId = new ArrayList<>();
        for(Integer id: favorites_list){
            if(isChannel(id)){
                favoriteId.add(id);
            }
        }
        Favorites = favoriteId;
        if(!getFavoritesList(context).equals(favorites_list.toString())) {
            setFavoritesList(context, favorites_list.toString());
            changed = true;
        }
        return changed;
    }
    /**
     * Changes only the in-memory list. It returns true when the id was added, and false when it
     * was removed or is not a loaded channel. Nothing is stored until updateFavorites or
     * moveFavorites runs.
     */
    public Boolean toogleFavorites(Context context, Integer id){
        if(Favorites.contains(id)) {
            // id is an Integer, so this is remove(Object) and drops the matching value, not the
            // element at that index.
            Favorites.remove(id);
        }
        else if (isChannel(id)){
            Favorites.add(id);
            return true;
        }
        return false;
    }
    /**
     * Broadcasts only when the stored string actually changed, and returns whether it did.
     */
    public Boolean updateFavorites(Context context, ArrayList<Integer> favorites_list){
        Boolean sendBroadcast = false;
        if(setFavorites(context, favorites_list)) {
            sendUpdateBroadcast(context);
            sendBroadcast = true;
        }
        return sendBroadcast;
    }
    public Boolean updateFavorites(Context context){
        return updateFavorites(context, getFavorites());
    }
    /**
     * Same as updateFavorites with the current list, for example after a reorder, but the
     * broadcast carries GROUPS_MOVED = true so receivers can tell a move from other edits.
     */
    public Boolean moveFavorites(Context context){
        Boolean sendBroadcast = false;
        if(setFavorites(context, getFavorites())) {
            HashMap<String, Boolean> extras = new HashMap<>();
            extras.put(EXTRA_PARAM_GROUPS_MOVED, true);
            sendUpdateBroadcast(context, extras);
            sendBroadcast = true;
        }
        return sendBroadcast;
    }
    public LinkedHashMap<Integer, Channel> getFavoriteChannels(){
        return getChannelList(getFavorites());
    }
    public boolean isFavoriteChannel(Integer id){
        return Favorites != null && Favorites.contains(id) ? true : false;
    }

    /** Gestión de categorías */

    private class ChannelsData{
        /**
         * Every loaded channel by id, in the natural sort order of Channel, filled by the snapshot
         * listener.
         */
        LinkedHashMap<Integer, Channel> allChannels = new LinkedHashMap<>();

        /**
         * Category id to the ids of channels of that category, in the same order as allChannels.
         */
        HashMap<Integer, ArrayList<Integer>> channelsCategories = new HashMap<>();
        /**
         * Raw type names, in the order their categories were first seen during a snapshot.
         */
        ArrayList<String> categoriesSort = new ArrayList<>();
        /**
         * Every category from the resource array, sorted, keyed by Category.ID. It is built once
         * and does not depend on the loaded channels.
         */
        LinkedHashMap<Integer, Category> Categories = new LinkedHashMap<>();

        Boolean channelsLoaded = false;


        ChannelsData(final Context context){
            //Creamos la lista de categorías con sus traducciones
            String[] category_names = context.getResources().getStringArray(R.array.lista_categorias);
            ArrayList<Category> categories = new ArrayList<>();
            for (String name : category_names){
                categories.add(new Category(context, name));
            }
            Collections.sort(categories);
            for(Category category : categories){
                Categories.put(category.ID, category);
            }

            final DatabaseReference firebaseDatabase = HelperFirebaseDatabase.getDatabase(
                    ).getReference(getFirebasePath(CountryCode, "/channels"));

            // A persistent listener: each change to the country's channel node reruns the whole
            // rebuild below.
            firebaseDatabase.addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    channelsLoaded = true;
                    GenericTypeIndicator<HashMap<String, Channel>> t = new GenericTypeIndicator<HashMap<String, Channel>>() {};
                    HashMap<String, Channel> map = dataSnapshot.getValue(t);
                    ArrayList<Channel> channels = new ArrayList<>();
                    if (map != null) {
                        channels.addAll(map.values());
                    }
                    Collections.sort(channels, new Comparator<Channel>() {
                        @Override
                        public int compare(Channel channel1, Channel channel2)
                        {
                            // Orders by getOrder ascending; this order is what gets saved under
                            // CHANNEL_LIST.
                            return channel1.getOrder() > channel2.getOrder() ? 1 : channel1.getOrder() < channel2.getOrder() ? -1 : 0;
                        }
                    });
                    Log.v("channels", channels.toString());
                    getSharedPreferencesEditor(context).putString(CHANNEL_LIST, channels.toString()).commit();

                    // Each snapshot is the whole channel list, so the category lists are rebuilt.
                    channelsCategories.clear();
                    categoriesSort.clear();
                    for (Channel channel : channels) {
                        // Runs before the natural sort, so channel ids inside each category list
                        // follow the getOrder sequence.
                        channel.setLocaleType(translateType(context, channel.getType(), channel.getId()));
                    }
                    // The second sort uses Channel's own ordering. Collections.sort is stable, so
                    // channels that compare equal keep their getOrder order, and this result fixes
                    // the order of allChannels.
                    Collections.sort(channels);
                    allChannels.clear();
                    for (Channel channel : channels) {
                        allChannels.put(channel.getId(), channel);
                    }
                    // Now that channels are loaded, the stored favourites are pruned of unknown
                    // ids and saved again if that shortened them.
                    setFavorites(context, filterGroup(idList2ArrayList(getFavoritesList(context))));
                    // Reloads the stored groups, then gives every group the new id list, then
                    // tells listeners the catalogue changed.
                    setGroups(context);
                    Groups.refreshGroupsChannels(new ArrayList<Integer>(allChannels.keySet()));
                    sendUpdateBroadcast(context);
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }

        //Traducción de Canales
        private String translateType(Context context, String type, Integer id){
            // Records the channel under its category and returns the translated type name. The
            // first channel of a category creates its list and appends the raw type to
            // categoriesSort.
            Integer catId = Category.getCategoryId(context, type);

            if(!channelsCategories.containsKey(catId)){
                channelsCategories.put(catId, new ArrayList<Integer>());
                categoriesSort.add(type);
            }
            channelsCategories.get(catId).add(id);
            return Category.getCategoryName(context, type);
        }

        //Elimina los identificadores que no corresponden a canales cargados.
        private ArrayList<Integer> filterGroup(ArrayList<Integer> toFilter){
            ArrayList<Integer> removeId = new ArrayList<>();
            for(Integer id: toFilter){
                if(!allChannels.containsKey(id)){
                    removeId.add(id);
                }
            }
            toFilter.removeAll(removeId);
            return toFilter;
        }
    }

    /** Grupos de Canales **/
    private class GroupsData{
        /**
         * Group id to Group in insertion order; it is replaced as a whole only when a save changes
         * the stored JSON.
         */
        LinkedHashMap<Integer, Group> Groups;

        GroupsData(Context context){
            Groups = readRaw(get(context), false);
        }
        private Boolean isGroup(Integer id) {
            return Groups.containsKey(id);
        }

        /**
         * Hands each group the current list of loaded channel ids.
         */
        private void refreshGroupsChannels(ArrayList<Integer> channels){
            for(Group group: Groups.values()){
                group.refreshGroupChannels(channels);
            }
        }
        /**
         * The id comes from the new Group. If that id is taken, or saving changes nothing, it
         * returns null and nothing is broadcast.
         */
        public Group add(Context context, String nameGroup){
            Group group = new Group(nameGroup);
            if(!Groups.containsKey(group.id)){
                Groups.put(group.id, group);
                if(update(context, Groups)){
                    return group;
                }
            }
            return null;
        }
        private Boolean edit(Context context, Integer id, String nameGroup){
            Boolean changed = false;
            if(Groups.containsKey(id)){
                // Renames in place before saving, so the name changes in memory even if the store
                // ends up unchanged.
                Groups.get(id).name = nameGroup;
                changed = update(context, Groups);
            }
            return changed;
        }
        public Boolean remove(Context context, Integer id){
            Boolean changed = false;
            if(Groups.containsKey(id)){
                Groups.remove(id);
                changed = update(context, Groups);
            }
            return changed;
        }

        /**
         * The comparison is by serialized JSON, so passing the current map still reports true when
         * a group inside it was changed in place.
         */
        public Boolean update(Context context, LinkedHashMap<Integer, Group> newGroups){
            Boolean changed = false;
            if(put(context, newGroups)){
                Groups = newGroups;
                changed = true;
            }
            return changed;
        }
        public Boolean update(Context context, ArrayList<Group> newGroups){
            LinkedHashMap<Integer, Group> linkedHashMap = new LinkedHashMap<>();
            for(Group group: newGroups){
                linkedHashMap.put(group.id, group);

            }
            return update(context, linkedHashMap);
        }
        public Boolean update(Context context, String strGroups){
            return update(context, readRaw(strGroups, false));
        }
        /**
         * Re-reads the stored JSON. The in-memory map is replaced only if serializing the parsed
         * groups gives a different string.
         */
        public Boolean update(Context context){
            return update(context, get(context));
        }

        /**
         * A string that is not a JSON array, for example when nothing is stored yet, is logged and
         * yields an empty map, or the groups parsed before the bad element.
         */
        private LinkedHashMap<Integer, Group> readRaw(String strGroups, Boolean forceChannels){
            LinkedHashMap<Integer, Group> groups = new LinkedHashMap<>();
            try {
                JSONArray group_array = new JSONArray(strGroups);
                for(int x = 0; x < group_array.length(); x ++){
                    Group group = new Group(group_array.getJSONObject(x), forceChannels);
                    groups.put(group.id, group);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return groups;
        }
        private String get(Context context){
            return  getSharedPreferences(context).getString(GROUPS_LIST, "");
        }
        /**
         * The only place where groups are persisted. An unchanged string is neither stored nor
         * uploaded.
         */
        private Boolean put(Context context, String groups){
            Boolean actualized = false;
            if(!get(context).equals(groups)){
                getSharedPreferencesEditor(context).putString(GROUPS_LIST, groups).commit();
                setGroupsInFirebase(groups);
                actualized = true;
            }
            return actualized;
        }

        Basic.TaskHandle setGroupsInFirebaseHandle;
        /**
         * Debounced: each call cancels the previous pending upload, so a burst of edits within one
         * second sends only the last state. An empty result is written as false.
         */
        private void setGroupsInFirebase(final String groupsJson) {
            if(setGroupsInFirebaseHandle!=null){
                setGroupsInFirebaseHandle.invalidate();
            }
            setGroupsInFirebaseHandle = Basic.setTimeout(new Runnable(){
                @Override
                public void run(){
                    // Checked when the timer fires, so a user who has signed out by then gets no
                    // write.
                    if(groupValueEventListener != null) {
                        ArrayList resGroups = toFirebaseObj(readRaw(groupsJson, true));
                        groupDatabaseReference.setValue(resGroups.size() > 0 ? resGroups : false);
                    }
                }
            }, 1000); /* one second */
        }

        private Boolean put(Context context, LinkedHashMap<Integer, Group> groups){
            return put(context, toString(groups));
        }

        /**
         * This serialized form is what put compares, so changing Group.toJSONObject changes when
         * updates count as changes.
         */
        public String toString(LinkedHashMap<Integer, Group> linkedGroups) {
            JSONArray newGroupsJson = new JSONArray();
            for (Map.Entry<Integer, Group> current: linkedGroups.entrySet()){
                newGroupsJson.put(current.getValue().toJSONObject());
            }
            return newGroupsJson.toString();
        }
        public String toString(ArrayList<Group> groups) {
            JSONArray newGroupsJson = new JSONArray();
            for (Group current: groups){
                newGroupsJson.put(current.toJSONObject());
            }
            return newGroupsJson.toString();
        }

        private ArrayList<Group> toFirebaseObj(LinkedHashMap<Integer, Group> groups){
            return new ArrayList<>(groups.values());
        }
    }

    public LinkedHashMap<Integer, Category> getCategories(Context context){
        // Returns the full category table, including categories that have no loaded channels; the
        // context is not used.
        return Channels.Categories;
    }
    public Category getCategory(Integer id){
        // A category counts only if some loaded channel belongs to it, so a known category with no
        // channels returns null.
        return isCategory(id) ? Channels.Categories.get(id) : null;
    }
    public Boolean isCategory(Integer id){
        return Channels.channelsCategories.containsKey(id);
    }
    public  LinkedHashMap<Integer, Channel> getCategoryChannels(Integer type){
        LinkedHashMap<Integer, Channel> channels = new LinkedHashMap<>();

        // Id 0 means every channel and returns the live map itself. Other ids return a new map,
        // which is empty when the category has no channels.
        if(type.equals(0)) {
            channels = Channels.allChannels;
        } else{
            channels = getChannelList(Channels.channelsCategories.get(type));
        }
        return channels;
    }

    /** Gestión de Grupos */

    public LinkedHashMap<Integer, Group> getGroups(){
        return Groups.Groups;
    }
    public Group getGroup(Integer id){
        return Groups.Groups.get(id);
    }
    public LinkedHashMap<Integer, Channel> getGroupChannels(Integer id){
        // Unknown ids give an empty map; member ids that are not loaded channels map to null.
        return Groups.Groups.containsKey(id) ? getChannelList(Groups.Groups.get(id).channels) : new LinkedHashMap<Integer, Channel>();
    }

    /**
     * The first call builds GroupsData from storage. Later calls, after each channel snapshot,
     * reload the stored JSON through update.
     */
    private void setGroups(Context context){
        if(Groups == null) {
            Groups = new GroupsData(context);
        } else {
            Groups.update(context);
        }
    }
    /**
     * Saves the current map after in-place edits to its groups, and broadcasts only when the
     * stored JSON changed.
     */
    public Boolean updateGroups(Context context){
        Boolean changed = Groups.update(context, Groups.Groups);
        if(changed){
            sendUpdateBroadcast(context);
        }
        return changed;
    }
    public Boolean updateGroups(Context context, ArrayList<Group> groups){
        Boolean changed = Groups.update(context, groups);
        if(changed){
            sendUpdateBroadcast(context);
        }
        return changed;
    }
    /**
     * Like updateGroups but adds GROUPS_MOVED = true to the broadcast, for reorders.
     */
    public Boolean moveGroups(Context context, ArrayList<Group> groups){
        Boolean changed = Groups.update(context, groups);
        if(changed){
            HashMap<String, Boolean> extras = new HashMap<>();
            extras.put(EXTRA_PARAM_GROUPS_MOVED, true);
            sendUpdateBroadcast(context, extras);
        }
        return changed;
    }
    public Boolean moveGroups(Context context){
        return moveGroups(context, new ArrayList<Group>(Groups.Groups.values()));
    }
    public Group newGroup(Context context, String nameGroup){
        Group group;
        if((group = Groups.add(context, nameGroup)) != null){
            sendUpdateBroadcast(context);
        }
        return group;
    }
    public Boolean removeGroup(Context context, Integer id){
        Boolean changed;
        // The assignment inside the condition keeps the result so the method can return it after
        // broadcasting.
        if(changed = Groups.remove(context, id)){
            sendUpdateBroadcast(context);
        }
        return changed;
    }
    public Boolean editGroup(Context context, Integer id, String nameGroup){
        Boolean changed;
        if(changed = Groups.edit(context, id, nameGroup)){
            sendUpdateBroadcast(context);
        }
        return changed;
    }
    public Boolean isGroup(Integer id){
        return Groups.isGroup(id);
    }

    /**
     * False for unknown groups, and also when the channel is not in that group's channels.
     */
    public Boolean isGroupChannel(Integer groupId, Integer channelId){
        if(isGroup(groupId)){
            Group group = getGroup(groupId);
            if(group!=null){
                return group.channels.contains(channelId);
            }
        }
        return false;
    }

    /**Gestión de Widget, y especial para poder cargar la información desde otros Adapter**/
    public ArrayList<Integer> getChannelsByCategoryWidget(Context context, String category){
        ArrayList<Integer> res = null;
        // The key "favoritos" returns the live favourites list. Keys of the form "group_<n>"
        // return a copy of group n's ids; for example "group_4" reads the digits after the
        // six-character prefix. A suffix that is not a number throws NumberFormatException.
        if(category.equals("favoritos")){
            res = getFavorites();
        } else if(category.startsWith("group_")) {
            Integer groupId = Integer.parseInt(category.substring(6));
            res = isGroup(groupId) ? new ArrayList<>(getGroupChannels(Integer.parseInt(category.substring(6))).keySet()) : new ArrayList<Integer>();
        } else {
            // Any other key is treated as a category type name; a category with no loaded channels
            // returns null.
            res = Channels.channelsCategories.get(Category.getCategoryId(context, category));
        }
        return res;
    }

    /**Gestión de tipos de búsqueda**/
    public LinkedHashMap<Integer, Channel> getAll(String pref) {
        // Lower-cases the filter with the default locale so that matching ignores case. A null
        // filter keeps every channel.
        if(pref!=null)
            pref = pref.toLowerCase(Locale.getDefault());
        ArrayList<Channel> arrayChannels =  new ArrayList<Channel>(getCategoryChannels(0).values());
        Collections.sort(arrayChannels);
        ArrayList<Integer> channels = new ArrayList<>();

        for( Channel channel: arrayChannels){
            // Matches anywhere in the name but only at the start of the translated type. For
            // example, "new" matches a channel named "Renew TV" and a type that begins with "New".
            if( pref == null || channel.getName().toLowerCase(Locale.getDefault()).contains(pref) || channel.getLocaleType().toLowerCase(Locale.getDefault()).startsWith(pref)){
                channels.add(channel.getId());
            }
        }
        return getChannelList(channels);
    }
    public LinkedHashMap<Integer, Channel> getAll() {
        return getCategoryChannels(0);
    }

    /***
     * SharedPreferences para gestión local
     ***/

    /* Nombre del fichero de preferencias. */
    private SharedPreferences getSharedPreferences(Context context) {
        Log.v("Country", CountryCode);
        // Each country code gets its own file, e.g. "FAVOURITES_LIST_es", so the FAVORITES_LIST,
        // GROUPS_LIST and CHANNEL_LIST keys of one country never overwrite another's.
        return context.getSharedPreferences(SHARED_PREFERENCES_NAME_SPACE +
                "_" + CountryCode, Context.MODE_PRIVATE);
    }
    private SharedPreferences.Editor getSharedPreferencesEditor(Context context) {
        return getSharedPreferences(context).edit();
    }

    /* Administración de favoritos. */
    private String getFavoritesList(Context context) {
        // An empty stored value starts the one-time defaults request and reports "[]" for now. The
        // defaults arrive later through setFavorites and a broadcast.
        String favorites = getSharedPreferences(context)
                .getString(FAVORITES_LIST, "");
        if (favorites.equals("")){
            setDefaultFavorites(context);
            favorites = "[]";
        }
        return favorites;
    }
    private String setFavoritesList(Context context, String favorites){
        // commit() writes synchronously; the upload to the server is scheduled separately and
        // delayed.
        getSharedPreferencesEditor(context).putString(FAVORITES_LIST, favorites).commit();
        setFavoriteInFirebase(favorites);
        return favorites;
    }

    /**
     * Debounced in the same way as setGroupsInFirebase: rapid changes within one second produce a
     * single write of the last list, without brackets.
     */
    private void setFavoriteInFirebase(final String favorites){
        if(setFavoriteInFirebaseHandle!=null){
            setFavoriteInFirebaseHandle.invalidate();
        }
        setFavoriteInFirebaseHandle = Basic.setTimeout(new Runnable(){
            @Override
            public void run(){
                if(favouriteValueEventListener != null) {
                    favouriteDatabaseReference.setValue(joinId(idList2ArrayList(favorites)));
                }
            }
        }, 1000); /* one second */
    }
    private void setDefaultFavorites(final Context context){
        // Flag 0 lets only the first empty read issue the request. Every later read sees 1 or 2
        // and skips it.
        if(favoriteDefaultNetworkFlag.equals(0)) {
            favoriteDefaultNetworkFlag = 1;
            DatabaseReference firebaseDatabase = HelperFirebaseDatabase.getDatabase(
            ).getReference(getFirebasePath(CountryCode, "/defaults"));
            firebaseDatabase.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    // Applies the defaults only if the user's server favourites have not set the
                    // flag to 2 in the meantime.
                    if(favoriteDefaultNetworkFlag.equals(1)){
                        favoriteDefaultNetworkFlag = 2;
                        String value = "["+dataSnapshot.getValue(String.class)+"]";
                        ArrayList<Integer> channelIdList = ChannelHandler.this.idList2ArrayList(value);
                        ChannelHandler.this.setFavorites(context, channelIdList);
                        ChannelHandler.this.sendUpdateBroadcast(context);
                    }
                }
                @Override
                public void onCancelled(DatabaseError databaseError) { }
            });
        }
    }
    /**
     * Parses a JSON array of integers; for example "[3, 7]" gives [3, 7]. Malformed input is
     * logged, and the ids parsed before the error are kept.
     */
    private ArrayList idList2ArrayList( String idList){
        ArrayList<Integer> list = new ArrayList();
        JSONArray arrayList = null;
        try {
            arrayList = new JSONArray(idList);
            for(int x=0, y=arrayList.length(); x<y; x++){
                list.add(arrayList.getInt(x));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * The inverse format used on the server: [3, 7, 12] becomes "3,7,12", and an empty list
     * becomes an empty string.
     */
    private String joinId(ArrayList<Integer> toJoin){
        String AsImplodedString;
        if(toJoin.size()==0){
            AsImplodedString="";
        } else {
            StringBuffer sb = new StringBuffer();
            sb.append(toJoin.get(0));
            for (int i = 1; i < toJoin.size(); i++) {
                sb.append(",");
                sb.append(toJoin.get(i));
            }
            AsImplodedString = sb.toString();
        }
        return AsImplodedString;
    }
}
