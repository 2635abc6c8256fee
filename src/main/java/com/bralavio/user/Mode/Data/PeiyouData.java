/*
 * Parcelable holder for a level number and a book path. The getter turns a relative path into a
 * full address, and the parcel round trip writes and then reads the level before the path.
 */
package com.bralavio.user.Mode.Data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * 培优教材
 */

public class PeiyouData implements Parcelable {
    public static int LEVEL_1 = 1;
    public static int LEVEL_2 = 2;
    public static int LEVEL_3 = 3;
    private int level;
    private String bookPath;

    /**
     * Reads in exactly the order writeToParcel writes, an int and then a string; changing one
     * order without the other would mix up level and path.
     */
    protected PeiyouData(Parcel in) {
        level = in.readInt();
        bookPath = in.readString();
    }


    /**
     * The host prefix is written back into the field, so after the first call the stored path
     * already contains the host and later calls return it unchanged. Null or empty paths are
     * returned as they are.
     */
    public String getBookPath() {
        // Relative paths are resolved against the image host
        if(!TextUtils.isEmpty(bookPath)&&!bookPath.contains("eduapp.example")){
            bookPath="https://img.eduapp.example"+bookPath;
        }
        return bookPath;
    }

    public int getLevel() {
        return level;
    }

    public void setBookPath(String bookPath) {
        this.bookPath = bookPath;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(level);
        dest.writeString(bookPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<PeiyouData> CREATOR = new Creator<PeiyouData>() {
        @Override
        public PeiyouData createFromParcel(Parcel in) {
            return new PeiyouData(in);
        }

        @Override
        public PeiyouData[] newArray(int size) {
            return new PeiyouData[size];
        }
    };
}
