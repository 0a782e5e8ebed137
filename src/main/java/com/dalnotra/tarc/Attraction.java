/*
 * Holds one attraction's title, position, contact details, image address and category as fields
 * set once by the constructor and only read afterwards. It is written to a Parcel and rebuilt from
 * one field by field, so the write order in writeToParcel and the read order in the private
 * constructor together form one format. Sorting a list of attractions uses compareTo, which orders
 * them by title.
 */
package com.dalnotra.tarc;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attraction from the attraction feature service. Missing text fields hold a single space.
 * It travels to AttractionListActivity as a Parcelable, and the category lists are sorted by
 * title.
 */
public class Attraction implements Parcelable, Comparable<Attraction> {

    private String mTitle;
    private double mLatitude;
    private double mLongitude;
    private String mSummary;
    private String mPhone;
    private String mWebsite;
    private String mAddress;
    private String mImageUrl;
    private String mCategory;

    public Attraction(String title, double latitude, double longitude, String summary,
                      String phone, String website, String address, String imageUrl,
                      String category) {
        mTitle = title;
        mLatitude = latitude;
        mLongitude = longitude;
        mSummary = summary;
        mPhone = phone;
        mWebsite = website;
        mAddress = address;
        mImageUrl = imageUrl;
        mCategory = category;
    }

    // rebuilds an attraction in the order writeToParcel wrote it
    private Attraction(Parcel in) {
        this(in.readString(), in.readDouble(), in.readDouble(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getTitle() {
        return mTitle;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public String getSummary() {
        return mSummary;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getWebsite() {
        return mWebsite;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    @Override
    public int compareTo(Attraction other) {
        // Uses String.compareTo, so the order is case-sensitive by UTF-16 code unit and every
        // upper-case initial sorts before any lower-case one; a null title on either side throws
        // NullPointerException.
        return mTitle.compareTo(other.mTitle);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads the values back in exactly this order, so moving or adding
        // a write without the matching read shifts every later value into the wrong field.
        dest.writeString(mTitle);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeString(mSummary);
        dest.writeString(mPhone);
        dest.writeString(mWebsite);
        dest.writeString(mAddress);
        dest.writeString(mImageUrl);
        dest.writeString(mCategory);
    }

    /**
     * Android looks up this public static field by its name when it rebuilds an Attraction, for
     * example from a list carried in an Intent extra.
     */
    public static final Parcelable.Creator<Attraction> CREATOR = new Parcelable.Creator<Attraction>() {
        @Override
        public Attraction createFromParcel(Parcel in) {
            return new Attraction(in);
        }

        @Override
        public Attraction[] newArray(int size) {
            return new Attraction[size];
        }
    };
}
