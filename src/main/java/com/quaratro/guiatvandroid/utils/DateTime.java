/*
 * Static helpers that format epoch-millisecond times with shared SimpleDateFormat fields and move
 * a time to a fixed clock time on its calendar day, in the default time zone. unix2SelectedHour
 * does the snapping: the prime, guide and zero variants call it, some after first stepping back a
 * few hours. The relative* methods look a date up in a static map from yyyyMMdd keys to string
 * resource ids. initRelativeDayRelation rebuilds that map when the day changes, and a date that is
 * not in the map falls back to a plain format.
 */
package com.quaratro.guiatvandroid.utils;

import android.content.Context;

import com.quaratro.guiatvandroid.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class DateTime {
    /**
     * Shared formatter instances with the default locale and zone; the methods below reuse them
     * rather than building new ones per call.
     */
    public static SimpleDateFormat yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    public static SimpleDateFormat Ed = new SimpleDateFormat("E d");
    public static SimpleDateFormat EEEEd = new SimpleDateFormat("EEEE d");
    public static SimpleDateFormat HH_ii = new SimpleDateFormat("HH:mm");
    public static SimpleDateFormat medium_date_time = new SimpleDateFormat("dd/MM/yy, HH:mm");
    public static SimpleDateFormat big_date_time = new SimpleDateFormat("dd 'de' MMMM 'de' yyyy");

    /**
     * Keys are yyyyMMdd strings and values are string resource ids; as filled by
     * initRelativeDayRelation it holds three entries: yesterday, today and tomorrow.
     */
    public static HashMap<String, Integer> RelativeDayRelation = new HashMap<String, Integer>();
    /**
     * The yyyyMMdd key of the day the map was last filled, compared on each lookup to decide
     * whether to rebuild it.
     */
    public static String RelativeFlagNow = "";

    public static Long unixTime(Boolean seconds) {
        Long ct = System.currentTimeMillis();
        // Dividing by 1000 truncates, so 1999 ms becomes 1 s.
        return (!seconds) ? ct : ct / 1000;
    }
    public static Long unixTime() {
        return unixTime(false);
    }
    /**
     * Ignores any argument and always starts from the current clock; at 01:30 it steps back to
     * 21:30 of the previous day, so the result is 22:00 of that previous day, while at 02:00 or
     * later it is 22:00 of the same day.
     */
    public static Long unixPrimeTime(Boolean seconds) { // usa unixTime y retrocede cuatro horas si son antes de las 2am
        Long current = unixTime();
        DateFormat todayHour = new SimpleDateFormat("H");
        // The "H" pattern yields the hour 0–23 in the default time zone.
        if(Integer.parseInt(todayHour.format(new Date(current)))<2) {
            current -= 4*60*60*1000L;
        }
        Long primeTime = unix2SelectedHour(current, "22:00:00"); // prime time sera las 22
        return (!seconds) ? primeTime : primeTime / 1000;
    }
    /**
     * Same scheme as unixPrimeTime but for the given instant, with a 06:00 cutoff and an 8-hour
     * step back; 05:00 becomes 21:00 of the day before and snaps to 06:00 of that day.
     */
    public static Long unixGuideTime(Long unixtime, Boolean seconds) {
        DateFormat todayHour = new SimpleDateFormat("H");
        if(Integer.parseInt(todayHour.format(new Date(unixtime)))<6) {
            unixtime -= 8*60*60*1000;
        }
        Long primeTime = unix2SelectedHour(unixtime, "06:00:00");
        return (!seconds) ? primeTime : primeTime / 1000;
    }
    public static Long unixZeroTime(Long unixtime, Boolean seconds) { // navega al dia y luego pone hora a 00:00:00
        Long zeroTime = unix2SelectedHour(unixtime, "00:00:00");
        return (!seconds) ? zeroTime : zeroTime / 1000;
    }
    public static Long unix2SelectedHour(Long unixtime, String Hour) {
        return unix2SelectedHour(unixtime, Hour, 0);
    }
    /**
     * Formats only the day part, appends Hour and parses the result with the full pattern, so Hour
     * must read as H:mm:ss; 17:40 with "22:00:00" gives 22:00 of the same day. A parse failure
     * returns 0. A nonzero inXdays first shifts the day through Calendar, which handles month and
     * year rollover.
     */
    public static Long unix2SelectedHour(Long unixtime, String Hour, Integer inXdays) {
        DateFormat todayDateTime = new SimpleDateFormat("dd-MM-yyyy H:mm:ss");
        DateFormat todayDate = new SimpleDateFormat("dd-MM-yyyy");
        if(inXdays!=0) {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(unixtime);
            c.add(Calendar.DAY_OF_MONTH, inXdays);
            unixtime = c.getTimeInMillis();
        }
        Long primeTime;
        try {
            primeTime = todayDateTime.parse(todayDate.format(new Date(unixtime))+" "+Hour).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            primeTime = 0L;
        }
        return primeTime;
    }
    /**
     * Gives the string resource id for yesterday, today or tomorrow, or 0 for any other date or on
     * error; callers treat 0 as "no label".
     */
    public static Integer relativeday(Date date) {
        initRelativeDayRelation();
        Integer relday = 0;
        try {
            relday = RelativeDayRelation.get(yyyyMMdd(date));
            if(relday==null)
                relday = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return relday;
    }
    /**
     * Dates outside the three labelled days get the Ed format; the others get only the resource
     * label, with no time.
     */
    public static String relativeWeekdayMonthday(Context context, Date date) {
        Integer Rdate = relativeday(date);
        if(Rdate.equals(0)) {
            return Ed(date);
        }
        return context.getResources().getString(Rdate);
    }
    public static String relativeWeekdayMonthday(Context context, Long date) {
        return relativeWeekdayMonthday(context, new Date(date));
    }
    /**
     * Outside the three labelled days the date and time come from medium_date_time; inside, the
     * label is followed by ", " and the HH:mm time.
     */
    public static String relativeDateTime(Context context, Date date) {
        Integer Rdate = relativeday(date);
        if(Rdate.equals(0)) {
            return medium_date_time.format(date);
        }
        return context.getResources().getString(Rdate) +", "+ HH_ii.format(date);
    }
    public static String relativeDateTime(Context context, Long date) {
        return relativeDateTime(context, new Date(date));
    }
    public static String relativeDate(Context context, Date date) {
        Integer Rdate = relativeday(date);
        if(Rdate.equals(0)) {
            return big_date_time.format(date);
        }
        return context.getResources().getString(Rdate);
    }
    public static String relativeDate(Context context, Long date) {
        return relativeDate(context, new Date(date));
    }
    public static String Ed(Date date) {
        return Ed.format(date);
    }
    public static String EEEEd(Date date) {
        // Upper-cases only the first character of the weekday text and leaves the rest as
        // formatted.
        String eeeed = EEEEd.format(date);
        return eeeed.substring(0,1).toUpperCase()+eeeed.substring(1);
    }
    public static String yyyyMMdd(Date date) {
        return yyyyMMdd.format(date);
    }
    public static String yyyyMMdd(Long date) {
        return yyyyMMdd(new Date(date));
    }
    public static String HH_ii(Date date) {
        return HH_ii.format(date);
    }
    public static String HH_ii(Long date) {
        return HH_ii(new Date(date));
    }
    /**
     * The keys come from the clock at the time of the call, so "today" means the day on which the
     * map was last rebuilt.
     */
    private static void initRelativeDayRelation() {
        GregorianCalendar gc = new GregorianCalendar();

        // The map is cleared and refilled only when the current yyyyMMdd differs from the last one
        // stored, so at most once per calendar day.
        if(!RelativeFlagNow.equals(yyyyMMdd(gc.getTimeInMillis()))) {
            RelativeFlagNow = yyyyMMdd(gc.getTimeInMillis());
            RelativeDayRelation.clear();

            RelativeDayRelation.put(yyyyMMdd(gc.getTimeInMillis()), R.string.hoy);
            gc.add(GregorianCalendar.DAY_OF_MONTH, 1);
            RelativeDayRelation.put(yyyyMMdd(gc.getTimeInMillis()), R.string.manana);
            // The step is -2 because gc has already moved to tomorrow, so this lands on yesterday.
            gc.add(GregorianCalendar.DAY_OF_MONTH, -2);
            RelativeDayRelation.put(yyyyMMdd(gc.getTimeInMillis()), R.string.ayer);
        }
    }
}
