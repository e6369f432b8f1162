package com.ss.android.socialbase.downloader.model;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

/**
 * A DownloadTask as it crosses to the independent download process: its DownloadInfo travels in
 * the parcel; the listeners and depends cross as binders beside it (the depend/* AIDL stubs).
 */
public class ParcelableTask implements Parcelable {
    /**
     * May be null; writeParcelable writes a null marker and readParcelable gives null back.
     */
    private final DownloadInfo downloadInfo;
    /** The task's listeners per DownloadEventType ordinal, keyed as on the task (binders of IDownloadCallback). */
    private final SparseArray<IBinder>[] listeners = newListenerArrays();

    public ParcelableTask(DownloadInfo downloadInfo) {
        this.downloadInfo = downloadInfo;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the info, then for each of the three arrays
     * a count followed by that many key and binder pairs. Changing one side alone misreads every
     * field after it.
     */
    protected ParcelableTask(Parcel in) {
        this.downloadInfo = in.readParcelable(DownloadInfo.class.getClassLoader());
        for (SparseArray<IBinder> array : listeners) {
            for (int i = in.readInt(); i > 0; i--) {
                array.put(in.readInt(), in.readStrongBinder());
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static SparseArray<IBinder>[] newListenerArrays() {
        // One array per DownloadEventType ordinal; an ordinal of 3 or more throws
        // ArrayIndexOutOfBoundsException in getListeners.
        SparseArray<IBinder>[] arrays = new SparseArray[3];
        for (int i = 0; i < arrays.length; i++) {
            arrays[i] = new SparseArray<>();
        }
        return arrays;
    }

    /** The listener binders of one event type (by its ordinal), keyed by listener key. */
    public SparseArray<IBinder> getListeners(int type) {
        return listeners[type];
    }

    public DownloadInfo getDownloadInfo() {
        return downloadInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(downloadInfo, flags);
        for (SparseArray<IBinder> array : listeners) {
            dest.writeInt(array.size());
            for (int i = 0; i < array.size(); i++) {
                dest.writeInt(array.keyAt(i));
                // A null binder is written as null and read back as null.
                dest.writeStrongBinder(array.valueAt(i));
            }
        }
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
