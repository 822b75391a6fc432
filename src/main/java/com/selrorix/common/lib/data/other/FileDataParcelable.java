/*
 * Makes a MediaResource passable through an Android Parcel by copying its four string fields: file
 * path, download URL, file length and hash. writeToParcel writes them in a fixed order, and the
 * Parcel constructor, reached through CREATOR, reads them back in that same order.
 */
package com.selrorix.common.lib.data.other;

import android.os.Parcel;
import android.os.Parcelable;

import app.wallpaper.MediaResource;

public class FileDataParcelable extends MediaResource implements Parcelable {
    public FileDataParcelable(MediaResource data) {
        setFilePath(data.getFilePath());
        setDownloadUrl(data.getDownloadUrl());
        setFileLength(data.getFileLength());
        setFileHash(data.getFileHash());
    }

    public FileDataParcelable() {
        super();
    }

    /**
     * Reads must follow the exact order of writeToParcel; swapping two lines would silently put,
     * say, the hash into the length field.
     */
    public FileDataParcelable(Parcel in) {
        this.setFilePath(in.readString());
        this.setDownloadUrl(in.readString());
        this.setFileLength(in.readString());
        this.setFileHash(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getFilePath());
        dest.writeString(getDownloadUrl());
        dest.writeString(getFileLength());
        dest.writeString(getFileHash());
    }

    public static final Parcelable.Creator<FileDataParcelable> CREATOR = new Parcelable.Creator<FileDataParcelable>() {
        @Override
        public FileDataParcelable createFromParcel(Parcel source) {
            return new FileDataParcelable(source);
        }

        @Override
        public FileDataParcelable[] newArray(int size) {
            return new FileDataParcelable[size];
        }
    };
}
