/*
 * Holds a calendar event and its optional repeat rule as read-only values. Nothing in these
 * classes sets a field, so each one keeps its default, null or zero, when the source object lacks
 * that key.
 */
package com.draratix.android.sdk.api.data;

/**
 * The calendar event an MRAID ad asks to create (the MRAID 2 calendar object), read with Gson.
 */
public class CalendarEvent {

    private String description;
    private String location;
    private String summary;
    /**
     * Start and end are kept as raw text. Nothing here parses or checks them, so callers must
     * parse the date format themselves and handle null.
     */
    private String start;
    private String end;
    private String transparency;
    /**
     * Stays null when no recurrence is given, unlike the arrays inside the rule, which start out
     * empty.
     */
    private CalendarRepeatRule recurrence;

    public String getDescription() {
        return description;
    }

    public String getLocation() {
        return location;
    }

    public String getSummary() {
        return summary;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getTransparency() {
        return transparency;
    }

    public CalendarRepeatRule getRecurrence() {
        return recurrence;
    }

    /**
     * How the event repeats; the day and month lists are empty when not given.
     */
    public static class CalendarRepeatRule {

        private String frequency;
        /**
         * The interval is 0 when absent, so a reader must treat 0 as "not given" rather than as a
         * real step.
         */
        private short interval;
        /**
         * Starting each list at length zero lets callers loop over it without a null check when
         * the key is missing. The getters hand out these same arrays, so a caller that writes into
         * one changes this object.
         */
        private short[] daysInWeek = new short[0];
        private short[] daysInMonth = new short[0];
        private short[] daysInYear = new short[0];
        private short[] monthsInYear = new short[0];
        private String expires;

        public String getFrequency() {
            return frequency;
        }

        public short getInterval() {
            return interval;
        }

        public short[] getDaysInWeek() {
            return daysInWeek;
        }

        public short[] getDaysInMonth() {
            return daysInMonth;
        }

        public short[] getDaysInYear() {
            return daysInYear;
        }

        public short[] getMonthsInYear() {
            return monthsInYear;
        }

        public String getExpires() {
            return expires;
        }
    }
}
