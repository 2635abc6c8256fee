/*
 * Holds one book's id, name, subject and version label, and moves it between Android components
 * through the Parcel mechanism. writeToParcel and the Parcel constructor handle the five fields in
 * one fixed order. CREATOR is the entry point the platform calls to rebuild instances, so all
 * three must change together whenever a field is added or removed.
 */
package com.bralavio.user.Mode.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class BookListData implements Parcelable {

    private String bookId;
    private String bookName;
    private String subject;
    private int version;
    private String versionName;

    public String getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public String getSubject() {
        return subject;
    }

    public int getVersion() {
        return version;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    @Override
    public String toString() {
        return "BookListData{" +
                "bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", subject='" + subject + '\'' +
                ", version=" + version +
                ", versionName='" + versionName + '\'' +
                '}';
    }

    /**
     * Sets only name and subject; bookId and versionName stay null and version stays 0 until their
     * setters run, and those defaults are what gets written if the object is parcelled first.
     */
    public BookListData(String bookName, String subject) {
        this.bookName = bookName;
        this.subject = subject;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (id, name, subject, version, versionName) must match the read order
        // in the Parcel constructor; a swap would put one field's value into another without any
        // error.
        dest.writeString(this.bookId);
        dest.writeString(this.bookName);
        dest.writeString(this.subject);
        dest.writeInt(this.version);
        dest.writeString(this.versionName);
    }

    /**
     * Protected, so outside this package only subclasses can call it; CREATOR is the public way
     * in.
     */
    protected BookListData(Parcel in) {
        this.bookId = in.readString();
        this.bookName = in.readString();
        this.subject = in.readString();
        this.version = in.readInt();
        this.versionName = in.readString();
    }

    public static final Parcelable.Creator<BookListData> CREATOR = new Parcelable.Creator<BookListData>() {
        @Override
        public BookListData createFromParcel(Parcel source) {
            return new BookListData(source);
        }

        @Override
        public BookListData[] newArray(int size) {
            return new BookListData[size];
        }
    };
}
