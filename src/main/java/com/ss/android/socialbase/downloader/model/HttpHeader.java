/*
 * Holds one immutable HTTP header name and value that can travel in a Parcel. Ordering looks only
 * at the name, while equals and hashCode use both fields, so two headers with one name and
 * different values compare as 0 yet are not equal.
 */
package com.ss.android.socialbase.downloader.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class HttpHeader implements Parcelable, Comparable {
    public static final Creator<HttpHeader> CREATOR = new Creator<HttpHeader>() {
        @Override
        public HttpHeader[] newArray(int size) {
            return new HttpHeader[size];
        }

        @Override
        public HttpHeader createFromParcel(Parcel source) {
            return new HttpHeader(source);
        }
    };
    private final String name;
    private final String value;

    public HttpHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Puts the name and value in single quotes between fixed text from decode.
        return decode(0, 17, 19980) + name + "'" + decode(17, 26, 16528) + value + "'}";
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written name then value, the order the Parcel constructor reads them.
        dest.writeString(name);
        dest.writeString(value);
    }

    protected HttpHeader(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    @Override
    public int compareTo(Object another) {
        // Anything that is not an HttpHeader sorts after, with 1. Names equal by TextUtils.equals,
        // two nulls included, give 0; a null name gives -1; otherwise the sign of String.compareTo
        // is clamped to -1 or 1, e.g. "Accept" against "Range" gives -1.
        int ret = 1;
        if (another instanceof HttpHeader) {
            if (TextUtils.equals(name, ((HttpHeader) another).getName())) {
                ret = 0;
            } else if (name == null) {
                ret = -1;
            } else {
                ret = name.compareTo(((HttpHeader) another).getName());
                if (ret > 0) {
                    ret = 1;
                } else if (ret < 0) {
                    ret = -1;
                } else {
                    ret = 0;
                }
            }
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Null fields hash as 0 and combine as name * 31 + value, so headers equal under equals
        // hash alike.
        int nameHash = name == null ? 0 : name.hashCode();
        int valueHash = value == null ? 0 : value.hashCode();
        return nameHash * 31 + valueHash;
    }

    @Override
    @SuppressWarnings("EqualsReplaceableByObjectsCall")
    public boolean equals(Object obj) {
        // The same object is equal; otherwise the other must be of exactly this class with both
        // fields equal by TextUtils.equals, which treats two nulls as equal.
        if (this != obj) {
            if (obj != null && getClass() == obj.getClass()) {
                HttpHeader other = (HttpHeader) obj;
                if (!TextUtils.equals(name, other.name)
                        || !TextUtils.equals(value, other.value)) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    private static short[] encodedChars = new short[]{20036,20088,20088,20092,20036,20073,20077,20072,20073,20094,20087,20066,20077,20065,20073,20017,20011,16572,16560,16614,16625,16636,16613,16629,16557,16567,};

    // Decodes the table slice [start, end) by XOR with the key
    private static String decode(int start, int end, int key) {
        // Each output char is one table entry XORed with key.
        int l = end - start;
        char[] temp = new char[l];
        for (int i = 0; i < end - start; i++) {
            temp[i] = (char) (encodedChars[start + i] ^ key);
        }
        return new String(temp);
    }
}
