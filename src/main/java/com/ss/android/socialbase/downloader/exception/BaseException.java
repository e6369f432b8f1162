package com.ss.android.socialbase.downloader.exception;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A download error: an error code (10xx), a message and optional extra info. It crosses processes
 * as a Parcelable; the cause stays behind.
 */
public class BaseException extends Exception implements Parcelable {

    /**
     * Reads the fields in writeToParcel's order: code, message, extra info. The cause is never
     * written, so a copy made from a parcel has none.
     */
    public static final Creator<BaseException> CREATOR = new Creator<BaseException>() {
        @Override
        public BaseException createFromParcel(Parcel in) {
            BaseException e = new BaseException(in.readInt(), in.readString());
            e.extraInfo = in.readString();
            return e;
        }

        @Override
        public BaseException[] newArray(int size) {
            return new BaseException[size];
        }
    };

    private int errorCode;
    private String errorMessage;
    private String extraInfo;

    /**
     * Leaves the code at 0 and all three strings null.
     */
    public BaseException() {
    }

    public BaseException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    /** The message is the cause's text, its class name included. */
    public BaseException(int errorCode, Throwable cause) {
        this(errorCode, cause != null ? cause.toString() : null);
        // The cause is set here rather than through super, so initCause cannot be called again
        // later, even when the cause was null.
        initCause(cause);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * getMessage reads this same field, so the change shows there as well as in getErrorMessage.
     */
    public void setErrorMsg(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    @Override
    public String getMessage() {
        return errorMessage;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(errorCode);
        dest.writeString(errorMessage);
        dest.writeString(extraInfo);
    }
}
