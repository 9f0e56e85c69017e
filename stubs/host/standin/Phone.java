/*
 * The Phone: stands in for the device. It starts the stand-in server, points the hosts' settings
 * at it, launches the app's launcher activity (or -Dphone.start=<activity class>) under
 * Robolectric, follows the activities the app starts and finishes (delivering results), runs
 * -Dphone.steps="step;step;..." and prints the foreground screen after the last step.
 * Run: mvn -q test -Dtest=Phone [-Dphone.qualifiers=sw720dp-land] [-Dphone.steps=...]
 * Steps: tap:<id or text> (<id>@<text>: the id in the list row showing that text), longtap:<id or text>, type:<id>=<text>, menu:<id or title>,
 * drawer:<id or title>, swipe:<id>:<left|right>, back, wait:<seconds>, shot:<name>, open:<uri>,
 * widget:<provider class>, broadcast:<action>, feature:<name>, notifications, screen,
 * grant:<permission> (grants it and answers the app's last request for it),
 * js:<name>.<method>(<arg>,...) (a shown page's script calls the object the app exposed to it).
 * drag:<id or text>:<up|down> (a list row dragged one place by its touch helper), database:<path>
 * (prints the Firebase stand-in's value there).
 * After widget: the home screen (the widgets) is in front until the app starts a screen.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = WidgetHost.class)
public class Phone {

    /** The activities on the task, the foreground one last. */
    protected final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    protected Application app;
    /** The widgets placed on the home screen, by id. */
    protected final Map<Integer, String> widgets = new LinkedHashMap<>();
    /** The app's screen that was in front when the last widget was added: the home screen covers it. */
    private Activity underHome;

    /** How long each video plays, in milliseconds. */
    static final int VIDEO_MS = 10000;

    public Phone() {
        // Any media file opens, with VIDEO_MS of playback.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 0));
        // Alarms go off as the clock moves on (wait:).
        ShadowAlarmManager.setAutoSchedule(true);
    }

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.start();
        catchPhoenixExit();
    }

    static final String PHOENIX_EXIT = "ProcessPhoenix ends the process";

    /**
     * ProcessPhoenix starts its activity, then ends the process (Runtime.exit), which here would end
     * the JVM. Its exit throws instead; settle() drops that, and follow() restarts the app.
     */
    public static void catchPhoenixExit() {
        if (System.getSecurityManager() != null) return;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (StackTraceElement e : new Throwable().getStackTrace()) {
                    if (e.getClassName().equals("com.jakewharton.processphoenix.ProcessPhoenix")) {
                        throw new SecurityException(PHOENIX_EXIT);
                    }
                }
            }
        });
    }

    @Test
    public void run() throws Exception {
        String qualifiers = System.getProperty("phone.qualifiers", "");
        if (!qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        String start = System.getProperty("phone.start", "");
        if (start.isEmpty()) {
            launch();
        } else {
            startActivity(new Intent().setClassName(RuntimeEnvironment.getApplication(), start));
        }
        for (String step : System.getProperty("phone.steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                step(step.trim());
            }
        }
        System.out.println(screen());
    }

    /** Starts the manifest's launcher activity, as the launcher does. */
    public void launch() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        main.setClassName(app, found.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(main);
    }

    public Activity startActivity(Intent intent) throws Exception {
        return startActivity(intent, null, -1);
    }

    /** Starts the screen; with a requestCode of 0 or more, its result goes to resultTo when it finishes. */
    @SuppressWarnings("unchecked")
    private Activity startActivity(Intent intent, Activity resultTo, int requestCode) throws Exception {
        app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            if (found.isEmpty()) {
                System.out.println("(no activity of the app handles " + intent + ")");
                printExtras(intent);
                return current();
            }
            intent.setClassName(app, found.get(0).activityInfo.name);
        }
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).pause();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        stack.add(controller);
        controller.setup();
        if (requestCode >= 0) {
            // Before settling: a screen that finishes as it starts still hands its result back.
            pending.add(new Object[]{resultTo, requestCode, controller.get()});
        }
        if (stack.size() > 1) {
            stack.get(stack.size() - 2).stop();
        }
        settle();
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Runs the main looper and waits for background work (network, images) until nothing is left,
     * then follows the activities started and finished meanwhile.
     */
    public void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            boolean busy = !looper.isIdle();
            try {
                looper.idle();
            } catch (SecurityException e) {
                if (!PHOENIX_EXIT.equals(e.getMessage())) throw e;
            }
            busy |= follow();
            if (busy) {
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 700) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** Starts what the app asked to start and drops what it finished. Returns true if any. */
    private boolean follow() throws Exception {
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        if (service != null) {
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, service).create().startCommand(0, 1);
            return true;
        }
        Activity top = current();
        ShadowActivity.IntentForResult started = top == null ? null : shadowOf(top).getNextStartedActivityForResult();
        Intent plain = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent next = started != null ? started.intent : plain;
        if (next != null) {
            if (next.getComponent() != null && next.getComponent().getClassName().endsWith("ProcessPhoenix")) {
                rebirth();
                return true;
            }
            startActivity(next, top, started != null ? started.requestCode : -1);
            return true;
        }
        boolean changed = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                Activity finished = controller.get();
                boolean onTop = i == stack.size() - 1;
                if (onTop) {
                    controller.pause();
                }
                controller.stop().destroy();
                stack.remove(i);
                deliverResult(finished);
                if (onTop && !stack.isEmpty()) {
                    stack.get(stack.size() - 1).restart().start().resume();
                }
                changed = true;
            }
        }
        return changed;
    }

    private final List<Object[]> pending = new ArrayList<>();

    private void deliverResult(Activity finished) {
        for (Object[] p : new ArrayList<>(pending)) {
            if (p[2] == finished) {
                pending.remove(p);
                ShadowActivity shadow = shadowOf(finished);
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    result.invoke(p[0], p[1], shadow.getResultCode(), shadow.getResultIntent());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /** The app restarted itself: its activities are gone, and the launcher activity starts again. */
    private void rebirth() throws Exception {
        System.out.println("(the app restarts)");
        for (int i = stack.size() - 1; i >= 0; i--) {
            try {
                stack.get(i).pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
        stack.clear();
        launch();
    }

    public void step(String step) throws Exception {
        String verb = step.contains(":") ? step.substring(0, step.indexOf(':')) : step;
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        Activity activity = current();
        switch (verb) {
            case "tap":
                if (!tap(find(arg))) System.out.println("(disabled: " + arg + ")");
                break;
            case "longtap":
                View pressed = longClickable(find(arg));
                if (pressed.isEnabled()) {
                    pressed.performLongClick();
                } else {
                    System.out.println("(disabled: " + arg + ")");
                }
                break;
            case "type":
                EditText edit = (EditText) find(arg.substring(0, arg.indexOf('=')));
                edit.requestFocus();
                edit.setText(arg.substring(arg.indexOf('=') + 1));
                break;
            case "menu":
                menu(arg);
                break;
            case "drawer":
                NavigationView nav = (NavigationView) activity.findViewById(id("nav_view"));
                ((DrawerLayout) activity.findViewById(id("drawer_layout"))).openDrawer(nav);
                shadowOf(Looper.getMainLooper()).idle();
                MenuItem item = item(nav.getMenu(), arg);
                nav.getMenu().performIdentifierAction(item.getItemId(), 0);
                break;
            case "swipe":
                swipe(arg.substring(0, arg.lastIndexOf(':')), arg.substring(arg.lastIndexOf(':') + 1));
                break;
            case "drag":
                drag(arg.substring(0, arg.lastIndexOf(':')), arg.endsWith(":up") ? -1 : 1);
                break;
            case "back":
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "wait":
                long ms = (long) (Double.parseDouble(arg) * 1000);
                // Frame by frame, each drawn as the screen would be: animated scrolls
                // (smoothScrollTo) move only when drawn.
                View decor = activity.getWindow().getDecorView();
                Canvas frame = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
                for (long t = 0; t < ms; t += 16) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
                    play(decor, 16);
                    decor.draw(frame);
                }
                Thread.sleep(ms);
                break;
            case "shot":
                shot(arg);
                break;
            case "open":
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(arg)).addCategory(Intent.CATEGORY_BROWSABLE));
                break;
            case "broadcast":
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(arg));
                break;
            case "feature":
                shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(arg, true);
                if (arg.equals(PackageManager.FEATURE_LEANBACK)) {
                    // A leanback device is a TV: it has no touchscreen.
                    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, false);
                }
                break;
            case "database":
                com.google.firebase.database.FirebaseDatabase.getInstance().getReference(arg).addListenerForSingleValueEvent(new com.google.firebase.database.ValueEventListener() {
                    @Override
                    public void onDataChange(com.google.firebase.database.DataSnapshot snapshot) {
                        System.out.println("database " + arg + ": " + new com.google.gson.Gson().toJson(snapshot.getValue(false)));
                    }

                    @Override
                    public void onCancelled(com.google.firebase.database.DatabaseError error) {
                    }
                });
                break;
            case "notifications":
                notifications();
                break;
            case "widget":
                widget(arg);
                break;
            case "js":
                js(arg);
                break;
            case "grant":
                grant(activity, arg);
                break;
            case "screen":
                settle();
                System.out.println(screen());
                break;
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        settle();
    }

    protected int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", RuntimeEnvironment.getApplication().getPackageName());
    }

    /** The first shown view with that id name, or whose text is that text; <id>@<text>: in the list row showing that text. */
    public View find(String what) {
        if (what.contains("@")) {
            View row = find(what.substring(what.indexOf('@') + 1));
            while (!(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
            View found = row.findViewById(id(what.substring(0, what.indexOf('@'))));
            if (found == null) throw new AssertionError("no view shows " + what + "\n" + screen());
            return found;
        }
        View found = shown(what);
        // Not on screen: the shown lists scroll a row at a time, as a finger would, until it is.
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        for (View v : views) {
            for (int i = 0; found == null && v instanceof AbsListView && i < ((AbsListView) v).getCount(); i++) {
                ((AbsListView) v).setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                found = shown(what);
            }
            for (int i = 0; found == null && v instanceof RecyclerView && ((RecyclerView) v).getAdapter() != null && i < ((RecyclerView) v).getAdapter().getItemCount(); i++) {
                ((RecyclerView) v).scrollToPosition(i);
                v.measure(View.MeasureSpec.makeMeasureSpec(v.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(v.getHeight(), View.MeasureSpec.EXACTLY));
                v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                shadowOf(Looper.getMainLooper()).idle();
                found = shown(what);
            }
        }
        if (found == null) throw new AssertionError("no view shows " + what + "\n" + screen());
        return found;
    }

    private View shown(String what) {
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        int id = id(what);
        for (View v : views) {
            if (id != 0 && v.getId() == id) return v;
        }
        for (View v : views) {
            if (v instanceof TextView && what.contentEquals(((TextView) v).getText())) return v;
        }
        for (View v : views) {
            if (v.getContentDescription() != null && what.contentEquals(v.getContentDescription())) return v;
        }
        return null;
    }

    /**
     * Clicks the view or its first clickable parent; a list's row is clicked as its list's item.
     * Returns false, clicking nothing, if the view a finger would press is not enabled.
     */
    private static boolean tap(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.hasOnClickListeners() || x.isClickable()) {
                return click(x);
            }
            if (x.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) x.getParent();
                int position = list.getPositionForView(x);
                list.performItemClick(x, position, list.getItemIdAtPosition(position));
                return true;
            }
        }
        return click(v);
    }

    private static boolean click(View v) {
        if (!v.isEnabled()) return false;
        v.performClick();
        return true;
    }

    /** Prints what an intent hands to another app: its extras, and those of an intent it wraps. */
    private static void printExtras(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return;
        for (String key : new TreeSet<>(extras.keySet())) {
            Object value = extras.get(key);
            System.out.println(key + ": " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value));
            if (value instanceof Intent) {
                printExtras((Intent) value);
            }
        }
    }

    private static View longClickable(View v) {
        for (View x = v; x != null; x = x.getParent() instanceof View ? (View) x.getParent() : null) {
            if (x.isLongClickable()) return x;
        }
        return v;
    }

    private static MenuItem item(Menu menu, String what) {
        int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(what, "id", RuntimeEnvironment.getApplication().getPackageName());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if ((id != 0 && item.getItemId() == id) || what.contentEquals(String.valueOf(item.getTitle()))) return item;
            if (item.hasSubMenu()) {
                MenuItem sub = item(item.getSubMenu(), what);
                if (sub != null) return sub;
            }
        }
        return null;
    }

    /** Chooses an item of the options menu, or of a toolbar's own menu. */
    private void menu(String what) {
        Activity activity = current();
        activity.invalidateOptionsMenu();
        shadowOf(Looper.getMainLooper()).idle();
        List<View> views = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), views);
        for (View v : views) {
            if (v instanceof Toolbar) {
                MenuItem item = item(((Toolbar) v).getMenu(), what);
                if (item != null) {
                    ((Toolbar) v).getMenu().performIdentifierAction(item.getItemId(), 0);
                    return;
                }
            }
        }
        Menu options = shadowOf(activity).getOptionsMenu();
        MenuItem item = options == null ? null : item(options, what);
        if (item == null) throw new AssertionError("no menu item " + what);
        activity.onOptionsItemSelected(item);
    }

    /** A ViewPager turns a page; a list row is swiped as its touch helper swipes it. */
    private void swipe(String what, String direction) throws Exception {
        View v = find(what);
        boolean left = direction.equals("left");
        if (v instanceof ViewPager) {
            ViewPager pager = (ViewPager) v;
            pager.setCurrentItem(pager.getCurrentItem() + (left ? 1 : -1));
            return;
        }
        if (v instanceof android.widget.HorizontalScrollView) {
            // A finger swiping left shows what lies to the right: one screen further.
            v.scrollBy(left ? v.getWidth() : -v.getWidth(), 0);
            return;
        }
        View row = row(v);
        RecyclerView list = (RecyclerView) row.getParent();
        touchHelper(list, what).onSwiped(list.getChildViewHolder(row), left ? ItemTouchHelper.LEFT : ItemTouchHelper.RIGHT);
    }

    /** The list row that holds the view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }

    /** The callback of the list's touch helper, which swipes and drags its rows. */
    private static ItemTouchHelper.Callback touchHelper(RecyclerView list, String what) throws Exception {
        for (int i = 0; i < list.getItemDecorationCount(); i++) {
            if (list.getItemDecorationAt(i) instanceof ItemTouchHelper) {
                Field f = ItemTouchHelper.class.getDeclaredField("mCallback");
                f.setAccessible(true);
                return (ItemTouchHelper.Callback) f.get(list.getItemDecorationAt(i));
            }
        }
        throw new AssertionError(what + " has no touch helper");
    }

    /** A list row dragged one place up (-1) or down (1), as its touch helper moves it. */
    private void drag(String what, int by) throws Exception {
        View row = row(find(what));
        RecyclerView list = (RecyclerView) row.getParent();
        RecyclerView.ViewHolder from = list.getChildViewHolder(row);
        RecyclerView.ViewHolder to = list.findViewHolderForAdapterPosition(from.getAdapterPosition() + by);
        ItemTouchHelper.Callback callback = touchHelper(list, what);
        if (to == null || callback.getMovementFlags(list, from) == 0 || !callback.onMove(list, from, to)) {
            System.out.println("(" + what + " doesn't move)");
        }
    }

    private void shot(String name) throws Exception {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/phone/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("(screenshot " + file + ")");
    }

    /**
     * The shown videos play on as the clock moves: each is prepared once it has a source, then
     * plays to its end. The stand-in server's media hold no frames, so each lasts VIDEO_MS.
     */
    private static void play(View root, int ms) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            if (!(v instanceof VideoView)) continue;
            VideoView video = (VideoView) v;
            ShadowVideoView player = shadowOf(video);
            if (player.getVideoPath() == null && player.getVideoURIString() == null) continue;
            if (video.getDuration() == 0) {
                player.setDuration(VIDEO_MS);
                if (player.getOnPreparedListener() != null) player.getOnPreparedListener().onPrepared(null);
            } else if (video.isPlaying()) {
                video.seekTo(Math.min(video.getCurrentPosition() + ms, VIDEO_MS));
                if (video.getCurrentPosition() == VIDEO_MS) {
                    video.pause();
                    if (player.getOnCompletionListener() != null) player.getOnCompletionListener().onCompletion(null);
                }
            }
        }
    }

    /** A page's script calls the app: the first shown WebView exposing that name gets the call. */
    private void js(String call) throws Exception {
        String name = call.substring(0, call.indexOf('.'));
        String method = call.substring(call.indexOf('.') + 1, call.indexOf('('));
        String inner = call.substring(call.indexOf('(') + 1, call.lastIndexOf(')'));
        Object[] args = inner.isEmpty() ? new Object[0] : inner.split(",");
        List<View> views = new ArrayList<>();
        for (View root : roots()) {
            collect(root, views);
        }
        for (View v : views) {
            Object target = v instanceof WebView ? shadowOf((WebView) v).getJavascriptInterface(name) : null;
            for (Method m : target == null ? new Method[0] : target.getClass().getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    m.invoke(target, args);
                    return;
                }
            }
        }
        throw new AssertionError("no page exposes " + name + "." + method);
    }

    /** The user allows the permission: the app's last request for it gets its answer. */
    private void grant(Activity activity, String permission) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request != null && Arrays.asList(request.requestedPermissions).contains(permission)) {
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++) {
                results[i] = activity.checkSelfPermission(request.requestedPermissions[i]);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    private void notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        System.out.println("notifications: " + all.size());
        for (Notification n : all) {
            System.out.println("  " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    /** Adds a widget of the provider: its configure activity first, if it has one, then its views. */
    public int widget(String provider) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = new ComponentName(app, provider);
        ActivityInfo receiver = app.getPackageManager().getReceiverInfo(component, PackageManager.GET_META_DATA);
        XmlResourceParser xml = app.getResources().getXml(receiver.metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER));
        while (xml.getEventType() != XmlResourceParser.START_TAG) xml.next();
        String android = "http://schemas.android.com/apk/res/android";
        int layout = xml.getAttributeResourceValue(android, "initialLayout", 0);
        String configure = xml.getAttributeValue(android, "configure");
        // As the launcher does: the widget shows its initial layout; a widget with a configure
        // activity gets no update from the host, the others get APPWIDGET_UPDATE.
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        int widgetId = 100 + widgets.size();
        shadowOf(manager).bindAppWidgetId(widgetId, component);
        manager.updateAppWidget(widgetId, new RemoteViews(app.getPackageName(), layout));
        widgets.put(widgetId, component.getShortClassName());
        underHome = current();
        if (configure != null) {
            startActivity(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClassName(app, configure)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        } else {
            app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(component)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{widgetId}));
        }
        return widgetId;
    }

    /** The widget as the home screen shows it. */
    public View widgetView(int widgetId) {
        View view = ((WidgetHost) Shadow.extract(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()))).getViewFor(widgetId);
        WidgetHost.layout(view);
        return view;
    }

    /** The home screen is in front from the widget step (and its configuration) until the app starts a screen. */
    public boolean atHome() {
        return !widgets.isEmpty() && current() == underHome;
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        if (atHome()) {
            for (Integer widgetId : widgets.keySet()) roots.add(widgetView(widgetId));
            return roots;
        }
        if (current() != null) roots.add(current().getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        }
        return roots;
    }

    private static void collect(View v, List<View> out) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof DrawerLayout) {
            DrawerLayout drawer = (DrawerLayout) v;
            for (int i = 0; i < drawer.getChildCount(); i++) {
                View child = drawer.getChildAt(i);
                boolean isDrawer = child instanceof NavigationView;
                if (!isDrawer || drawer.isDrawerOpen(child)) collect(child, out);
            }
            return;
        }
        out.add(v);
        if (v instanceof ViewPager) {
            // Only the page shown, not the ones the pager keeps beside it.
            ViewPager pager = (ViewPager) v;
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) collect(page, out);
            }
            return;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The foreground screen: activity, title, and each shown view's id and text, in order. */
    public String screen() {
        Activity activity = current();
        if (atHome()) {
            StringBuilder s = new StringBuilder("== home screen\n");
            for (Map.Entry<Integer, String> widget : widgets.entrySet()) {
                s.append("widget ").append(widget.getValue()).append(":\n").append(describe(widgetView(widget.getKey()), "  "));
            }
            return s.toString();
        }
        StringBuilder s = new StringBuilder("== " + (activity == null ? "(no activity)" : activity.getClass().getName()));
        if (activity == null) return s.toString();
        s.append(" | title: ").append(activity.getTitle()).append('\n');
        for (View root : roots()) {
            s.append(describe(root, ""));
        }
        if (ShadowToast.getLatestToast() != null) {
            s.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return s.toString();
    }

    private static String describe(View root, String indent) {
        StringBuilder s = new StringBuilder();
        List<View> views = new ArrayList<>();
        collect(root, views);
        for (View v : views) {
            String name = null;
            if (v.getId() > 0) {
                try {
                    name = v.getResources().getResourceEntryName(v.getId());
                } catch (RuntimeException e) {
                    name = "#" + v.getId();
                }
            }
            CharSequence text = v instanceof TextView ? ((TextView) v).getText() : v.getContentDescription();
            if (v instanceof WebView && shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null) {
                text = shadowOf((WebView) v).getLastLoadDataWithBaseURL().data;
            } else if (v instanceof WebView && shadowOf((WebView) v).getLastLoadedUrl() != null) {
                text = "page " + shadowOf((WebView) v).getLastLoadedUrl();
            }
            if (text != null && text.length() == 0) text = null;
            if (name == null && text == null) continue;
            s.append(indent).append(name == null ? "-" : name);
            if (text != null) s.append(": ").append(text.toString().replace('\n', ' '));
            s.append('\n');
        }
        return s.toString();
    }
}
