/*
 * Groups VAST video tracking URLs by event. getVastVideoTracking walks a list of TrackingPixel
 * objects, matches each name against the event constants and appends its URL to the matching list,
 * either in a new instance or in one passed in. Both close and closeLinear pixels land in the
 * closes list, progress pixels become Progress entries with their offset, and pixels with any
 * other name are dropped. The same lists can also be filled by Gson under the event keys, or
 * replaced through the setters.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class VastVideoTracking {

    /**
     * Pixel names and JSON keys are compared with String.equals, so matching is case-sensitive:
     * "firstQuartile" matches and "firstquartile" does not.
     */
    public static final String FIELD_IMPRESSION_TRACKER = "impression";
    public static final String FIELD_START = "start";
    public static final String FIELD_FIRST_QUARTILE = "firstQuartile";
    public static final String FIELD_MIDPOINT = "midpoint";
    public static final String FIELD_THIRD_QUARTILE = "thirdQuartile";
    public static final String FIELD_COMPLETE = "complete";
    public static final String FIELD_CLICK = "click";
    public static final String FIELD_CREATIVE_VIEW = "creativeView";
    public static final String FIELD_CLOSE = "close";
    /**
     * Used only as a second name for the closes list; no field is annotated with this key.
     */
    public static final String FIELD_CLOSE_LINEAR = "closeLinear";
    public static final String FIELD_PROGRESS = "progress";
    public static final String FIELD_SKIP = "skip";

    /**
     * Every list starts empty, so a fresh instance, or a JSON body missing a key, still gives an
     * empty list to add to.
     */
    @SerializedName(FIELD_IMPRESSION_TRACKER)
    private List<String> impressionTracker = new ArrayList<>();
    @SerializedName(FIELD_START)
    private List<String> starts = new ArrayList<>();
    @SerializedName(FIELD_FIRST_QUARTILE)
    private List<String> firstQuartiles = new ArrayList<>();
    @SerializedName(FIELD_MIDPOINT)
    private List<String> midPoints = new ArrayList<>();
    @SerializedName(FIELD_THIRD_QUARTILE)
    private List<String> thirdQuartiles = new ArrayList<>();
    @SerializedName(FIELD_COMPLETE)
    private List<String> completes = new ArrayList<>();
    @SerializedName(FIELD_CLICK)
    private List<String> clicks = new ArrayList<>();
    @SerializedName(FIELD_CREATIVE_VIEW)
    private List<String> creativeViews = new ArrayList<>();
    @SerializedName(FIELD_CLOSE)
    private List<String> closes = new ArrayList<>();
    @SerializedName(FIELD_PROGRESS)
    private List<Progress> progresses = new ArrayList<>();
    @SerializedName(FIELD_SKIP)
    private List<String> skips = new ArrayList<>();

    /**
     * Convenience form that always builds a new instance.
     */
    public static VastVideoTracking getVastVideoTracking(List<TrackingPixel> pixels) {
        return getVastVideoTracking(null, pixels);
    }

    public static VastVideoTracking getVastVideoTracking(VastVideoTracking output, final List<TrackingPixel> list) {
        // Passing an existing instance appends to its lists rather than clearing them, so calling
        // twice with the same pixels records every URL twice.
        final VastVideoTracking tmp = output == null ? new VastVideoTracking() : output;
        // The list must not be null because the for-each loop dereferences it; an empty list
        // returns the instance unchanged.
        for (TrackingPixel trackingPixel : list) {
            if (FIELD_IMPRESSION_TRACKER.equals(trackingPixel.getName())) {
                tmp.addImpressionTrackers(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_CLICK.equals(trackingPixel.getName())) {
                tmp.addClicks(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_START.equals(trackingPixel.getName())) {
                tmp.addStarts(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_FIRST_QUARTILE.equals(trackingPixel.getName())) {
                tmp.addFirstQuartiles(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_MIDPOINT.equals(trackingPixel.getName())) {
                tmp.addMidPoints(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_THIRD_QUARTILE.equals(trackingPixel.getName())) {
                tmp.addThirdQuartiles(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_COMPLETE.equals(trackingPixel.getName())) {
                tmp.addCompletes(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_CREATIVE_VIEW.equals(trackingPixel.getName())) {
                tmp.addCreativeView(trackingPixel.getUrl());
                continue;
            }

            // close and closeLinear share one list, so pixels named either way are reported
            // together by getCloses.
            if (FIELD_CLOSE.equals(trackingPixel.getName()) || FIELD_CLOSE_LINEAR.equals(trackingPixel.getName())) {
                tmp.addCloseLinear(trackingPixel.getUrl());
                continue;
            }

            if (FIELD_PROGRESS.equals(trackingPixel.getName())) {
                // getOffset is unboxed to int here, so a progress pixel must carry an offset; one
                // built with the two-argument TrackingPixel constructor holds null.
                tmp.addProgress(new Progress(trackingPixel.getOffset(), trackingPixel.getUrl()));
                continue;
            }

            // This is the last check, so no continue is needed; a name matching none of the
            // constants adds nothing.
            if (FIELD_SKIP.equals(trackingPixel.getName())) {
                tmp.addSkip(trackingPixel.getUrl());
            }
        }
        return tmp;
    }

    public void addClicks(String clickTrack) {
        this.clicks.add(clickTrack);
    }

    public void addCloseLinear(String close) {
        this.closes.add(close);
    }

    public void addCompletes(String complete) {
        this.completes.add(complete);
    }

    public void addCreativeView(String creativeview) {
        this.creativeViews.add(creativeview);
    }

    public void addFirstQuartiles(String firstquartile) {
        this.firstQuartiles.add(firstquartile);
    }

    public void addImpressionTrackers(String impressionTracker) {
        this.impressionTracker.add(impressionTracker);
    }

    public void addMidPoints(String midpoint) {
        this.midPoints.add(midpoint);
    }

    public void addProgress(Progress progress) {
        this.progresses.add(progress);
    }

    public void addSkip(String skip) {
        this.skips.add(skip);
    }

    public void addStarts(String start) {
        this.starts.add(start);
    }

    public void addThirdQuartiles(String thirdquartile) {
        this.thirdQuartiles.add(thirdquartile);
    }

    /**
     * The getters return the held lists themselves, so adding to a returned list changes this
     * instance.
     */
    public List<String> getClicks() {
        return clicks;
    }

    public List<String> getCloses() {
        return closes;
    }

    public List<String> getCompletes() {
        return completes;
    }

    public List<String> getCreativeView() {
        return creativeViews;
    }

    public List<String> getFirstQuartiles() {
        return firstQuartiles;
    }

    public List<String> getImpressionTracker() {
        return impressionTracker;
    }

    public List<String> getMidPoints() {
        return midPoints;
    }

    public List<Progress> getProgress() {
        return progresses;
    }

    public List<String> getSkips() {
        return skips;
    }

    public List<String> getStarts() {
        return starts;
    }

    public List<String> getThirdQuartiles() {
        return thirdQuartiles;
    }

    /**
     * Each setter replaces its list wholesale; a null passed in makes the matching add method
     * throw later.
     */
    public void setClicks(List<String> clicks) {
        this.clicks = clicks;
    }

    public void setCloses(List<String> closes) {
        this.closes = closes;
    }

    public void setCompletes(List<String> completes) {
        this.completes = completes;
    }

    public void setCreativeView(List<String> creativeViews) {
        this.creativeViews = creativeViews;
    }

    public void setFirstQuartiles(List<String> firstQuartiles) {
        this.firstQuartiles = firstQuartiles;
    }

    public void setImpressionTracker(List<String> impressionTracker) {
        this.impressionTracker = impressionTracker;
    }

    public void setMidPoints(List<String> midPoints) {
        this.midPoints = midPoints;
    }

    public void setStarts(List<String> starts) {
        this.starts = starts;
    }

    public void setThirdQuartiles(List<String> thirdQuartiles) {
        this.thirdQuartiles = thirdQuartiles;
    }

    /**
     * Pairs one progress tracking URL with its offset. Equality and hashing use both, so two
     * entries are equal only when offset and URL both match.
     */
    public static class Progress {

        public final int offset;
        public final String URL;

        public Progress(int offset, String URL) {
            this.offset = offset;
            this.URL = URL;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Progress progress = (Progress) o;

            if (offset != progress.offset) return false;
            // Null-safe URL comparison: two null URLs count as equal, while a null and a non-null
            // URL do not.
            return URL != null ? URL.equals(progress.URL) : progress.URL == null;

        }

        @Override
        public int hashCode() {
            // For example, offset 5 with a null URL hashes to 31 * 5 + 0 = 155.
            int result = offset;
            result = 31 * result + (URL != null ? URL.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            // Produces text such as Progress{offset=5, URL='a'}.
            return "Progress{" +
                    "offset=" + offset +
                    ", URL='" + URL + '\'' +
                    '}';
        }
    }
}
