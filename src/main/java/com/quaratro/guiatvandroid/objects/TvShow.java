/*
 * Represents one scheduled broadcast built from a positional JSON array, storing start and end in
 * milliseconds. serialize writes the array back in the same layout, so a show can be stored as
 * text and rebuilt. Display helpers derive duration, formatted start time, progress and images
 * through Picasso, the category drawable resolved by name and the backdrop URL. Shows sort by
 * start time, and the Parcel constructor and writeToParcel must keep one field order, including
 * the optional ExtraInfo.
 */
package com.quaratro.guiatvandroid.objects;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.quaratro.guiatvandroid.R;
import com.quaratro.guiatvandroid.utils.DateTime;
import com.squareup.picasso.Picasso;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class TvShow implements Comparable<TvShow>, Parcelable {

    private String type;
    private Integer id;
    private Integer channel;
    private String image;
    private String name;
    private String subname;
    private String overview;
    private Integer rate;
    private String backdrop;
    private Long start;
    private Long end;
    private Boolean live;
    private Boolean vos = false;
    /**
     * Stays null until setExtraInfo is called; it travels through the parcel as null too.
     */
    private ExtraInfo extraInfo = null;
    /**
     * Indexes 0 to 11 are required and throw JSONException when absent; the numeric strings at 7,
     * 9 and 10 can also throw NumberFormatException.
     */
    public TvShow(JSONArray data) throws JSONException {
        this.type = data.getString(0);
        this.id = data.getInt(1);
        this.channel = data.getInt(2);
        // The prefix makes the category name a drawable resource name for getIcon; serialize
        // strips it again.
        this.image = "cat_"+data.getString(3);
        this.name = data.getString(4);
        this.subname = data.getString(5);
        this.overview = data.getString(6);
        String rateText = data.getString(7);

        // "4.6" rounds to 5, while "null" or "" becomes -1, meaning no rating.
        this.rate = ((!rateText.equals("null")) && (!rateText.equals("")))
                ? Math.round(Float.parseFloat(rateText))
                :-1;

        this.backdrop = data.getString(8);
        // The array holds seconds, so 3600 is stored as 3600000.
        this.start = Long.parseLong(data.getString(9)) * 1000;
        this.end = Long.parseLong(data.getString(10)) * 1000;
        this.live = data.getBoolean(11);
        // isNull is true for JSON null and for an index past the end, so a 12-element array keeps
        // vos false.
        if (!data.isNull(12)){
            this.vos = data.getBoolean(12);
        }
    }

    /**
     * Writes the fields in the constructor's positional order, with the -1 rate written as "",
     * the category without its "cat_" prefix and the times in seconds, as the constructor reads
     * them.
     */
    public String serialize(){
        JSONArray data = new JSONArray();
        data.put(this.type);
        data.put(this.id);
        data.put(this.channel);
        data.put(this.image.replaceFirst("^cat_", ""));
        data.put(this.name);
        data.put(this.subname);
        data.put(this.overview);
        data.put((this.rate.equals(-1)) ? "" : this.rate);
        data.put(this.backdrop);
        data.put(this.start / 1000);
        data.put(this.end / 1000);
        data.put(this.live);
        data.put(this.vos);
        return data.toString();
    }

    public String getType() {
        return this.type;
    }

    public Integer getId() {
        return this.id;
    }

    public Integer getChannel() {
        return this.channel;
    }

    public String getImage() {
        return this.image;
    }

    public String getName() {
        return this.name;
    }

    public String getSubname() {
        return this.subname;
    }

    public String getOverview() {
        return this.overview;
    }

    public Integer getRate() {
        return this.rate;
    }

    public String getBackdrop() {
        return this.backdrop;
    }

    public Boolean getLive() {
        return this.live;
    }

    public Boolean getVos() {
        return this.vos;
    }

    public void putBackdroop(Context context, ImageView v) {
        // An empty backdrop leaves the view as it was.
        if (! this.backdrop.equals("")){
            Picasso.with(context)
                    .load(this.backdrop)
                    .into(v);
        }
    }

    public void putThumb(Context context, ImageView v) {
        if (! this.backdrop.equals("")){
            // Swaps the numbered size segment before ".jpg" for ".1", keeping any query:
            // "a.3.jpg?v=2" becomes "a.1.jpg?v=2".
            String bd = this.backdrop.replaceAll("\\.\\d+\\.jpg(\\?.*)?$", ".1.jpg$1")
                    .replace("jpgnull","jpg");
            Picasso.with(context)
                    .load(bd)
                    .placeholder(R.drawable.tv_info_small)
                    .into(v);
        } else {
            // With no backdrop the small info drawable is loaded, so the thumbnail never stays
            // blank.
            Picasso.with(context)
                    .load(R.drawable.tv_info_small)
                    .placeholder(R.drawable.tv_info_small)
                    .into(v);
        }
    }

    public Long getStart() {
        return this.start;
    }

    public Long getEnd() {
        return this.end;
    }

    public void moveStart(Long days) {
        // One day is 86400000 ms, so moveStart(1L) shifts both ends forward by a day and keeps the
        // duration.
        this.start = this.start + days * 86400000L;
        this.end = this.end + days * 86400000L;
    }

    public Long getDuration() {
        // Seconds, since start and end are in milliseconds.
        return (this.end-this.start) / 1000;
    }

    public String getDuration(Context context) {
        // Integer division truncates before rounding: 5430 seconds gives 90 minutes.
        return String.format(context.getResources().getString(R.string.x_min), ""+Math.round(getDuration() / 60));
    }

    public String getStartTime(Context context, boolean beatufy) {
        String d = DateFormat.getTimeFormat(context).format(new Date(this.start));
        // Pads a one-digit hour such as "9:05" with a leading space so it lines up with "10:05".
        if (beatufy && (d.indexOf(":") ==1)) {
            d = " "+d;
        }
        return d;
    }

    public String getStartTime(Context context) {
        return getStartTime(context, true);
    }

    public String getRelativeStartTime(Context context) {
        return DateTime.relativeDateTime(context, this.start);
    }

    public Integer getConsumedPercent(Long now) {
        // Milliseconds divided by 10 over seconds gives a percentage: 900000 ms into an
        // 1800-second show gives 90000 / 1800 = 50.
        return Math.round((((now - this.start) / 10) / getDuration()));
    }

    public int getIcon(Context context){
        // getIdentifier returns 0 for an unknown name; the fallback also rewrites image, so later
        // calls and serialize use the default category.
        Integer id = context.getResources().getIdentifier(this.image, "drawable", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier("cat_default", "drawable", context.getPackageName());
            this.image = "cat_default";
        }

        return id;
    }

    public void getCategoryImage(Context contex, ImageView img) {
        Picasso.with(contex)
                .load(getIcon(contex))
                .noFade()
                .into(img);
    }

    public static String getWebUrl(Integer id, Long start) {
        // The start is given in milliseconds and written into the address in seconds.
        return "http://tvguide.example/v/"+id+"/"+(start/1000);
    }

    public String getWebUrl() {
        return getWebUrl(this.getChannel(), this.getStart());
    }

    public void getOnEmisionBar(ProgressBar pb) {
        if (pb != null) {
            Long ut = DateTime.unixTime();
            // The bar shows only while the current time lies in the interval from start inclusive
            // to end exclusive.
            if (((ut) >= this.start) && (ut < this.end)) {
                pb.setProgress(getConsumedPercent(ut));
                pb.setVisibility(View.VISIBLE);
            } else {
                pb.setVisibility(View.GONE);
            }
        }
    }

    public ExtraInfo getExtraInfo() { return this.extraInfo; }

    /**
     * Passing the show's type lets ExtraInfo pick the movie or series link.
     */
    public void setExtraInfo(String info) { this.extraInfo = new ExtraInfo(this.type, info); }

    /*Order by Start*/
    @Override
    public int compareTo(TvShow another) {
        // Ascending by start; equal starts compare as 0.
        return (start > another.start) ? 1 : ((start < another.start) ? -1 : 0);
    }

    /************************************/
    /********* Parcelable Code **********/
    /************************************/

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.type);
        parcel.writeInt(this.id);
        parcel.writeInt(this.channel);
        parcel.writeString(this.image);
        parcel.writeString(this.name);
        parcel.writeString(this.subname);
        parcel.writeString(this.overview);
        // The -1 "no rating" value is written as is and read back unchanged.
        parcel.writeInt(this.rate);
        parcel.writeString(this.backdrop);
        parcel.writeLong(this.start);
        parcel.writeLong(this.end);
        parcel.writeByte((byte) (this.live ? 1 : 0));
        parcel.writeByte((byte) (this.vos ? 1 : 0));
        // writeParcelable accepts null, so a show without extra info still round-trips.
        parcel.writeParcelable(this.extraInfo, 0);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public Object createFromParcel(Parcel parcel) {
            return new TvShow(parcel);
        }

        @Override
        public Object[] newArray(int i) {
            return new TvShow[i];
        }
    };

    /**
     * Reads in the same order writeToParcel writes; changing one side requires the same change on
     * the other.
     */
    public TvShow(Parcel in){
        this.type = in.readString();
        this.id = in.readInt();
        this.channel = in.readInt();
        this.image = in.readString();
        this.name = in.readString();
        this.subname = in.readString();
        this.overview = in.readString();
        this.rate = in.readInt();
        this.backdrop = in.readString();
        this.start = in.readLong();
        this.end = in.readLong();
        this.live = in.readByte() !=0;
        this.vos = in.readByte() !=0;
        this.extraInfo= in.readParcelable(ExtraInfo.class.getClassLoader());
    }
}
