/*
 * Parcelable record of one download task, carried by both Binder interfaces. `writeToParcel` and
 * the `Parcel` constructor must list the six fields in the same order and types, or the receiver
 * misreads every field after the first mismatch. Equality and hashing look only at `downloadId`,
 * `segmentIndex` and `url`.
 */
package com.ss.android.downloadlib.ipc;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskInfo implements Parcelable {

    public int downloadId;
    public int segmentIndex;
    public String url = "";
    public String hostPackage = "";
    public String packageName = "";
    public int type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        TaskInfo task = (TaskInfo) o;
        // Two tasks with the same id, segment and URL are equal even when their `hostPackage`,
        // `packageName` or `type` differ.
        return  downloadId == task.downloadId &&
                segmentIndex == task.segmentIndex &&
                (url != null ? url.equals(task.url) : task.url == null);

    }

    @Override
    public int hashCode() {
        // Hashes the same three fields as `equals`; for example, `downloadId` 2, `segmentIndex` 3
        // and a null `url` give `(31*2+3)*31` = 2015.
        int res = downloadId;
        res = 31 * res + segmentIndex;
        res = 31 * res + (url != null ? url.hashCode() : 0);
        return res;
    }

    public TaskInfo() {}

    protected TaskInfo(Parcel in) {
        downloadId = in.readInt();
        segmentIndex = in.readInt();
        // `readString` can return null if null was written, which is why `equals` and `hashCode`
        // null-check `url`.
        url = in.readString();
        hostPackage = in.readString();
        packageName = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(downloadId);
        dest.writeInt(segmentIndex);
        dest.writeString(url);
        dest.writeString(hostPackage);
        dest.writeString(packageName);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The two `Stub`s use this to rebuild tasks from incoming parcels.
     */
    public static final Parcelable.Creator<TaskInfo> CREATOR = new Parcelable.Creator<TaskInfo>() {
        @Override
        public TaskInfo createFromParcel(Parcel in) {
            return new TaskInfo(in);
        }

        @Override
        public TaskInfo[] newArray(int size) {
            return new TaskInfo[size];
        }
    };

    @Override
    public String toString() {
        return "";
    }
}
