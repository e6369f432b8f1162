package com.ss.android.socialbase.downloader.exception;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BaseExceptionTest {

    /** Two errors in one parcel, as the download callback binder carries them (a flag, then the body). */
    @Test
    public void survivesAParcelRoundTrip() {
        BaseException withExtra = new ExtraInfoException(1027, "bytes invalid").withExtraInfo("cur=9, total=10");
        BaseException fromCause = new BaseException(1042, new IOException("no input"));
        Parcel parcel = Parcel.obtain();
        for (BaseException e : new BaseException[]{withExtra, fromCause}) {
            // A non-zero int flags that an error follows, as the binder writes it. A 0 would be
            // read back as null.
            parcel.writeInt(1);
            e.writeToParcel(parcel, 0);
        }
        // The parcel is rewound so the reads start at the first flag.
        parcel.setDataPosition(0);

        BaseException first = parcel.readInt() != 0 ? BaseException.CREATOR.createFromParcel(parcel) : null;
        BaseException second = parcel.readInt() != 0 ? BaseException.CREATOR.createFromParcel(parcel) : null;
        parcel.recycle();

        assertEquals(1027, first.getErrorCode());
        assertEquals("bytes invalid", first.getErrorMessage());
        assertEquals("cur=9, total=10", first.getExtraInfo());
        assertEquals(1042, second.getErrorCode());
        // Built from a cause, the message is the cause's toString, which is the class name, a
        // colon and the message.
        assertEquals("java.io.IOException: no input", second.getErrorMessage());
        assertNull(second.getExtraInfo());
    }
}
