package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A DownloadTask as it crosses to the independent download process: its DownloadInfo travels in
 * the parcel; the listeners and depends cross as binders beside it (the depend/* AIDL stubs).
 */
public class ParcelableTask implements Parcelable {
    private final DownloadInfo downloadInfo;

    public ParcelableTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    protected ParcelableTask(Parcel in) {
        this.downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(downloadInfo, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParcelableTask> CREATOR = new Creator<ParcelableTask>() {
        @Override
        public ParcelableTask createFromParcel(Parcel in) {
            return new ParcelableTask(in);
        }

        @Override
        public ParcelableTask[] newArray(int size) {
            return new ParcelableTask[size];
        }
    };
}
