/*
 * Builds up to four prime-time recommendation notifications from the user's favourite channels.
 * Each run computes tonight's 21:00 prime time, fetches that listing, drops shows with no
 * backdrop, on non-favourite channels or already ended, and sorts the rest by start time and then
 * by favourite order. The static maps persist between runs while the process lives: showEver
 * remembers which (channel, start) pairs were already recommended, and showNow maps each posted
 * notification id to its show's end time so expired ones get cancelled. The static counter
 * priority serves as both the notification id and the sort key, counting down with each post.
 */
package com.quaratro.guiatvandroid.recommentations;

import android.annotation.TargetApi;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.UrlIntentActivity;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.handlers.TvshowsResponseHandler;
import com.quaratro.guiatvandroid.objects.Channel;
import com.quaratro.guiatvandroid.objects.TvShow;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.quaratro.guiatvandroid.utils.Http;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FavouriteRecommendationsService extends IntentService {
    private static final String TAG = "FavouriteRecommendationsService";

    /**
     * Broadcast action that BootupActivity answers by rescheduling the alarm.
     */
    public static final String REFRESH_RECOMMENDS = "com.quaratro.guiatvandroid.FavouriteRecommendationsService.REFRESH_RECOMMENDS";
    private NotificationManager mNotificationManager;
    /**
     * Set at the start of each intent and read by listLoadSet as the cutoff for shows that have
     * already ended.
     */
    private Long currentTime;
    private static final int MAX_RECOMMENDATIONS = 4;
    private static HashMap<Integer,Integer> channelPosition = new HashMap<>();
    /**
     * Counts down once per posted notification; at 999999 the sort value is 0.999999, and each
     * later post sorts slightly lower.
     */
    static Integer priority = 999999;
    /**
     * Notification id to show end time; removeOldNotificacions cancels entries whose end has
     * passed.
     */
    static HashMap<Integer, Long> showNow = new HashMap<>();
    /**
     * Channel id to the start times already recommended on it; cleared by delShowEver when too few
     * new shows remain.
     */
    static HashMap<Integer, ArrayList<Long>> showEver = new HashMap<>();
    private ChannelHandler channelHandler;

    public FavouriteRecommendationsService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Context ctx = getApplicationContext();
        channelHandler = ChannelHandler.instance(ctx);
        currentTime = System.currentTimeMillis();
        // The listing is requested by prime time in seconds, not milliseconds.
        Http.getMulti(getApplication(), primetimeOnClock(currentTime) / 1000, true,
                new TvshowsResponseHandler(getApplicationContext(), new TvshowsResponseHandler.OnListLoadListener() {
            @Override
            public void OnListFailureSet(String errortext, Integer errorstatus) {

            }

            @Override
            public void OnListLoadSet(ArrayList<TvShow> lista, Boolean fromCache) {
                listLoadSet(lista);
            }
        }));
        // Becomes the later of prime time and now: at 18:00 it is 21:00, at 22:30 it is 22:30.
        // listLoadSet filters against whatever value this field holds when the list arrives.
        currentTime = getPrimetime(currentTime);
    }
    private void listLoadSet(ArrayList<TvShow> tvShows) {
        Long ct = currentTime;
        // Removal happens in place; i-- makes the next pass re-check the element that shifted into
        // slot i.
        for(int i=0; i<tvShows.size(); i++) {
            TvShow tvShow = tvShows.get(i);
            if( tvShow.getBackdrop().equals("") || !channelHandler.isFavoriteChannel(tvShow.getChannel()) || tvShow.getEnd() <= ct) {
                tvShows.remove(i);
                i--;
            }
        }
        Collections.sort(tvShows, new TvshowListComparator());
        putInNotifications(tvShows);
        // Cancelling expired notifications runs after the new ones are posted, using the same
        // cutoff.
        removeOldNotificacions(ct);
    }
    /**
     * Posts shows not yet recommended until the count reaches MAX_RECOMMENDATIONS. If a pass falls
     * short while at least four candidates exist, it forgets the history and tries again with the
     * count carried over. Example: shows A to E with A, B and C already recommended; the first
     * pass posts D and E (puts=2), the history is cleared, and the second pass posts A and B,
     * reaching 4.
     */
    private void putInNotifications(ArrayList<TvShow> tvShows, Integer puts) {
        for(int i=0; i<tvShows.size(); i++) {
            TvShow tvShow = tvShows.get(i);
            if(putShowEver(tvShow.getChannel(), tvShow.getStart())) {
                putNotification(tvShow);
                puts++;
                if(puts==MAX_RECOMMENDATIONS) {
                    break;
                }
            }
        }
        if(puts<MAX_RECOMMENDATIONS && tvShows.size()>=MAX_RECOMMENDATIONS) {
            delShowEver();
            putInNotifications(tvShows,puts);
        }
    }
    private void putInNotifications(ArrayList<TvShow> tvShows) {
        putInNotifications(tvShows,0);
    }
    private void removeOldNotificacions(Long currentTime) {
        if(mNotificationManager==null) {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        }
        Iterator<Map.Entry<Integer,Long>> iterator = showNow.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer,Long> entry = iterator.next();
            if(entry.getValue() < currentTime) {
                mNotificationManager.cancel(entry.getKey());
                iterator.remove();
            }
        }
    }
    /**
     * Returns true and records the start only the first time a (channel, start) pair is seen; a
     * repeat returns false and changes nothing.
     */
    private boolean putShowEver(Integer channel, Long start) {
        ArrayList<Long> tvsStart;
        if(!showEver.containsKey(channel)) {
            tvsStart = new ArrayList<>();
            showEver.put(channel, tvsStart);
        } else {
            tvsStart = showEver.get(channel);
            if(tvsStart.contains(start)) {
                return false;
            }
        }
        tvsStart.add(start);
        return true;
    }
    private void delShowEver() {
        showEver = new HashMap<>();
    }

    @TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
    private PendingIntent buildPendingIntent(TvShow tvShow) {
        Intent detailsIntent = new Intent(this, UrlIntentActivity.class);
        detailsIntent.setAction(Intent.ACTION_VIEW);
        // The URL carries the channel and the start in seconds.
        String url = "http://tvguide.example/v/"+tvShow.getChannel()+"/"+(tvShow.getStart()/1000);
        detailsIntent.setData(Uri.parse(url));

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(UrlIntentActivity.class);
        stackBuilder.addNextIntent(detailsIntent);
        // Ensure a unique PendingIntents, otherwise all recommendations end up with the same
        // PendingIntent
        detailsIntent.setAction(Long.toString(tvShow.getChannel()));

        PendingIntent intent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Invoke startActivity on the intent once the user clicks on the home screen recommendation.
        return intent;
    }
    /**
     * Returns 21:00:00, in the default time zone, on the date the given instant falls on, in epoch
     * ms; returns 0 if parsing fails.
     */
    private Long primetimeOnClock(Long current) {
        DateFormat todayDateTime = new SimpleDateFormat("dd-MM-yyyy H:mm:ss");
        DateFormat todayDate = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat todayHour = new SimpleDateFormat("H");
        Long primeTime = Long.valueOf(0);
        // Example: 01:30 on the 10th is moved back four hours to 21:30 on the 9th, so the result
        // is 21:00 on the 9th.
        if(Integer.parseInt(todayHour.format( new Date(current) )) < 2) {
            current = current - 14400000; // before 2 a.m. the previous day's prime time is used
        }
        try {
            primeTime = todayDateTime.parse(
                todayDate.format( new Date(current) ) + " 21:00:00"
            ).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return primeTime;
    }
    private Long getPrimetime(Long current) {
        Long pt = primetimeOnClock(current);
        if (pt <= current) {
            pt = current;
        }
        return pt;
    }

    /**
     * Orders by start time ascending; shows starting together follow their channel's position in
     * the favourites list, and a channel missing from it (indexOf -1) sorts first.
     */
    public class TvshowListComparator implements Comparator<TvShow> {
        @Override
        public int compare(TvShow lhs, TvShow rhs) {
            Integer cr = lhs.getStart().compareTo(rhs.getStart());
            ArrayList<Integer> pos = channelHandler.getFavorites();
            return cr!=0 ? cr : Integer.valueOf(pos.indexOf(lhs.getChannel())).compareTo(Integer.valueOf(pos.indexOf(rhs.getChannel())));
        }
    }
    /**
     * Posts one recommendation, titled with the channel name and start time and described by the
     * show name and subname.
     */
    public void putNotification(TvShow tvshow) {
        if(mNotificationManager==null) {
            mNotificationManager = (NotificationManager) getApplicationContext().getSystemService(getApplicationContext().NOTIFICATION_SERVICE);
        }
        Channel channel = channelHandler.getChannel(tvshow.getChannel());
        RecommendationBuilder notificationBuilder = new RecommendationBuilder()
            .setContext(getApplicationContext())
            .setSmallIcon(R.mipmap.ic_launcher)
            .setPriority(Notification.PRIORITY_MAX)
            .setGroup("PrimeTime")
            .setSort(priority / 1000000f)
            .setTitle(channel.getName()+", "+String.format(getApplication().getResources().getString(R.string.date_a_las_xhoras), DateTime.HH_ii.format(tvshow.getStart())))
            .setDescription(tvshow.getName()+"\n"+tvshow.getSubname())
            .setBackground(tvshow.getBackdrop())
            .setIntent(buildPendingIntent(tvshow));
        try {
            // The backdrop is downloaded synchronously; on an IOException the notification is
            // posted without the bitmap.
            Bitmap bitmap = Picasso.with(getApplicationContext()).load(tvshow.getBackdrop()).get();
            notificationBuilder.setBitmap(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Notification notification = notificationBuilder.build();
        // The id posted four calls earlier is priority+4. With ids 999999 to 999996 showing and
        // priority now 999995, 999999 is cancelled first, so the newest four stay.
        if(showNow.size()>=MAX_RECOMMENDATIONS && showNow.containsKey(priority + MAX_RECOMMENDATIONS)) {
            mNotificationManager.cancel(priority + MAX_RECOMMENDATIONS);
            showNow.remove(priority + MAX_RECOMMENDATIONS);
        }
        // The end time is stored against this id before the counter moves on, so the next post
        // gets a fresh id.
        mNotificationManager.notify(priority, notification);
        showNow.put(priority, tvshow.getEnd());
        priority--;
    }
}
