/*
 * Links TV shows to the device calendar. getEmisionEvent queries calendar instances in a time
 * window and returns the event id whose location equals the given channel number and whose begin
 * equals the window start exactly, or 0 if there is none. onSendToCalendarClick takes that id: a
 * non-zero id opens the existing event, while 0 opens a prefilled insert screen for the show. Any
 * failure is reported with a toast.
 */
package com.quaratro.guiatvandroid.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.handlers.ChannelHandler;
import com.quaratro.guiatvandroid.objects.TvShow;

import java.util.Date;

public class CalendarEvents {
    public static int getEmisionEvent(Activity activity, Long eventIni, Long eventEnd, String channelNum) {
        Integer event_id = 0;
        // The Instances URI takes the range start and end as appended path ids and returns the
        // instances that fall in that range.
        Uri.Builder builder= CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, eventIni);
        ContentUris.appendId(builder, eventEnd);
        // Construir consulta
        Cursor eventCursor = activity.getContentResolver().query(
                builder.build(),
                new String[] {
                        CalendarContract.Instances.EVENT_ID,
                        CalendarContract.Instances.EVENT_LOCATION,
                        CalendarContract.Instances.BEGIN,
                        CalendarContract.Instances.END
                },
                null,
                null,
                null
        );
        // getCount and moveToFirst guard against an empty result, so the loop runs only when at
        // least one row exists.
        if (eventCursor != null && eventCursor.getCount() > 0 && eventCursor.moveToFirst()) {
            do {
                Integer eid = eventCursor.getInt(0);
                String where = eventCursor.getString(1);
                Long begin = eventCursor.getLong(2);
                Long end = eventCursor.getLong(3);
                // The first row whose location and exact begin time both match wins; otherwise
                // event_id stays 0.
                if(where!=null && where.equals(channelNum) && begin!=null && begin.equals(eventIni)) {
                    event_id = eid;
                    break;
                }
            } while (eventCursor.moveToNext());
        }
        if (eventCursor != null) {
            eventCursor.close();
        }
        return event_id;
    }
    public static void onSendToCalendarClick(Activity activity, Integer calendarEvent, TvShow tvShow, ChannelHandler channelHandler) {
        try {
            // 0 is the "no event found" value that getEmisionEvent returns.
            if(!calendarEvent.equals(0)) {
                Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, calendarEvent);
                Intent intent = new Intent(Intent.ACTION_VIEW)
                        .setData(uri);
                activity.startActivity(intent);
            } else {
                Intent intent = new Intent(Intent.ACTION_INSERT);
                intent.setData(CalendarContract.Events.CONTENT_URI);
                intent.putExtra(CalendarContract.Events.TITLE, tvShow.getName());
                intent.putExtra(CalendarContract.Events.DESCRIPTION, tvShow.getSubname() + "\n" + tvShow.getOverview());
                intent.putExtra(CalendarContract.Events.EVENT_LOCATION, channelHandler.getChannel(tvShow.getChannel()).getName());
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, tvShow.getStart());
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, (new Date(tvShow.getEnd())).getTime());
                activity.startActivity(intent);
            }
        } catch(Exception e) {
            Toast.makeText(
                    activity,
                    activity.getResources().getString(R.string.no_calendar),
                    Toast.LENGTH_LONG
            ).show();
        }
    }
}
