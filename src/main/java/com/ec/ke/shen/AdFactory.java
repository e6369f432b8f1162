package com.ec.ke.shen;

import android.app.Activity;
import android.content.Context;

import com.ec.union.ad.sdk.Ut;
import com.ec.union.ad.sdk.api.ECAdType;
import com.ec.union.ad.sdk.pri.core.ECAdEntryMgr;
import com.ec.union.ad.sdk.platform.IECAd;
import com.ec.union.ad.sdk.platform.IECEntry;

/**
 * Creates plug-in entries and platform ads by class name; each call answers null on failure.
 */
public class AdFactory {

    /**
     * The entry class named in the settings, made with its no-argument constructor.
     */
    public static IECEntry createEntry(Context context, String className) {
        // A class that cannot be made or is not an IECEntry gives null.
        Object entry = Ut.newInstance(context.getClassLoader(), className, new Class[0], new Object[0]);
        return entry instanceof IECEntry ? (IECEntry) entry : null;
    }

    /**
     * A platform's ad class stands beside its initialised entry, named after the ad type, e.g.
     * com.ec.union.toutiaoad.Interstitial for the entry com.ec.union.toutiaoad.Entry.
     */
    public static String getAdClassName(String comId, ECAdType adType) {
        IECEntry entry = ECAdEntryMgr.getSuccessEntries().get(comId);
        // Null when no ad type is given or the platform has no successfully initialised entry.
        return entry == null || adType == null ? null : entry.getClass().getPackage().getName() + "." + adType.getAdType();
    }

    public static IECAd createAd(Activity activity, String comId, ECAdType adType) {
        String className = getAdClassName(comId, adType);
        // Loaded with the activity's class loader; a missing class or one that is not an IECAd
        // gives null.
        Object ad = className == null ? null : Ut.newInstance(activity.getClassLoader(), className, new Class[0], new Object[0]);
        return ad instanceof IECAd ? (IECAd) ad : null;
    }
}
