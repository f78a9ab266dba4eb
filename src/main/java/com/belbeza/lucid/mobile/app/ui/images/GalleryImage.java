/*
 * Holds a fixed asset path and a caption that may be set later. It writes both to a Parcel in a
 * fixed order, and the private Parcel constructor reads them back in that same order.
 */
package com.belbeza.lucid.mobile.app.ui.images;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One image of the gallery: its asset path and an optional HTML caption. Parcelable so that a list
 * of them travels to ImageGalleryActivity in the intent.
 */
public class GalleryImage implements Parcelable {

    private final String mPath;

    private String mCaption;

    public GalleryImage(String path) {
        mPath = path;
    }

    /**
     * Reads path, then caption, exactly as writeToParcel writes them; the two methods must change
     * together.
     */
    private GalleryImage(Parcel in) {
        mPath = in.readString();
        mCaption = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    @Override
    public int describeContents() {
        // 0: the contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
        dest.writeString(mCaption);
    }

    /**
     * Android finds this static field by the name CREATOR to rebuild single images and arrays of
     * them from a Parcel.
     */
    public static final Parcelable.Creator<GalleryImage> CREATOR = new Parcelable.Creator<GalleryImage>() {

        @Override
        public GalleryImage createFromParcel(Parcel in) {
            return new GalleryImage(in);
        }

        @Override
        public GalleryImage[] newArray(int size) {
            return new GalleryImage[size];
        }
    };
}
