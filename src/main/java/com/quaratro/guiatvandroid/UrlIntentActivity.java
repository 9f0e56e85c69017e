/*
 * Opens a TV show from a web link. The channel id and start time are parsed from the URI path, and
 * a splash screen shows while BootHandler starts up. On success, a channel known to ChannelHandler
 * opens the phone or tablet main activity with the channel and the start in milliseconds as
 * extras. Otherwise the main activity still opens, and the link goes to the default browser with a
 * toast. fillIntent and opening build such links from TvShow.getWebUrl, and the lifecycle calls
 * are forwarded to bootHandler.
 */
package com.quaratro.guiatvandroid;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.firebase.database.FirebaseDatabase;
import com.quaratro.guiatvandroid.handlers.BootHandler;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.tablet.TabletMainActivity;

import java.util.List;

public class UrlIntentActivity extends AppCompatActivity {

    String pageUrl;
    Integer channelId;
    Long emissionStart;
    BootHandler bootHandler;

    public static Intent UrlIntent(Context context) {
        return new Intent(context, UrlIntentActivity.class);
    }
    public static void fillIntent(Intent intent, Integer channelId, Long tvShowStart) {
        String url = TvShow.getWebUrl(channelId, tvShowStart);
        intent.setData(Uri.parse(url));
    }
    public static PendingIntent opening(Context context, Integer channelId, Long tvShowStart) {
        Intent intent = UrlIntent(context);
        fillIntent(intent, channelId, tvShowStart);
       // Request code and flags are both 0. PendingIntents built here are still distinct for
       // different shows, because Intent equality includes the data URI set by fillIntent.
       return PendingIntent.getActivity(context,0, intent,0) ;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        ChannelHandler.instance(this);

        setContentView(R.layout.activity_splash);

        FirebaseDatabase.getInstance().goOnline();

        bootHandler = new BootHandler(this, callback);

        // The launch intent goes through the same parsing as any later intent delivered to this
        // activity.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Uri data = intent.getData();


        if (data != null) {
            List<String> datapath = data.getPathSegments();
            try {
                pageUrl = data.toString();
                // Path segment 1 is the channel id and segment 2 the start in seconds, stored as
                // milliseconds. Example: /a/7/90 gives channelId 7 and emissionStart 90000. A
                // short or non-numeric path stops at the failing parse and leaves the fields not
                // yet set unchanged.
                channelId = Integer.parseInt(datapath.get(1));
                emissionStart = Long.parseLong(datapath.get(2)) * 1000;
            } catch (Exception e) {

            }
        }
    }

    BootHandler.Callback callback = new BootHandler.Callback() {
        @Override
        public void onSuccess(Context context) {

            ChannelHandler channelHandler = ChannelHandler.instance(context);
            // Abrir main + el intent de emisión

            Intent mainIntent = new Intent().setClass(UrlIntentActivity.this, getResources().getInteger(R.integer.device_type) == 0 ? MainActivity.class : TabletMainActivity.class);

            if (channelId != null && channelHandler.isChannel(channelId)) {
                mainIntent.putExtra("channelId", channelId);
                if (emissionStart != null) {
                    mainIntent.putExtra("searchedEmissionStart", emissionStart);
                }
                startActivity(mainIntent);
                finish();
            } else {
                startActivity(mainIntent);
                FirebaseDatabase.getInstance().goOffline();
                final String httpScheme = "http://";

                // Resolves the default handler of a bare http URI to find a browser package.
                // setPackage then opens pageUrl in that package only, instead of letting the
                // system choose among every app that handles the URL.
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(httpScheme));
                ResolveInfo resolveInfo = getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
                if(resolveInfo!=null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    Toast.makeText(context, "No hemos podido encontrar el canal en la lista actual. Vamos a redirigirte a la web", Toast.LENGTH_LONG).show();

                    Intent intent = new  Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setPackage(packageName);

                    try {
                        // The chosen package may not handle the full URL. The resulting exception
                        // is caught and reported with a toast.
                        startActivity(intent);
                    } catch (Exception e) {
                            Toast.makeText(context, "No hemos podido encontrar un navegador v\u00e1lido.", Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(context, "No hemos podido encontrar el canal en la lista actual.", Toast.LENGTH_LONG).show();
                }
                finish();
            }
        }
    };


    @Override
    protected void onResume() {
        // BootHandler follows this activity's lifecycle, and each of the three callbacks is
        // forwarded while bootHandler is set.
        if (bootHandler != null) {
            bootHandler.onResume();
        }
        super.onResume();
    }
    @Override
    protected void onPause() {
        if (bootHandler != null) {
            bootHandler.onPause();
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        if (bootHandler != null) {
            bootHandler.onDestroy();
        }
        super.onDestroy();
    }
}
