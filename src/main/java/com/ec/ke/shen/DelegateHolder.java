package com.ec.ke.shen;

import android.content.Context;

import com.ec.union.ecu.spg.intface.ITargetDelegate;
import com.ec.union.ecu.spg.tool.LogTool;

/**
 * Holds the pay/login channel's ITargetDelegate. The channel SDK is optional: its delegate class is
 * loaded by name, and while it cannot be loaded, loadDelegate answers null and tries again on the
 * next call.
 */
public class DelegateHolder {
    static final String DELEGATE_CLASS = "com.ec.union.ecu.spg.channel.ChannelDelegate";

    private static ITargetDelegate delegate;

    public static synchronized ITargetDelegate loadDelegate(Context context) {
        // A failed load leaves delegate null, so each later call tries the class again.
        if (delegate == null) {
            try {
                // Static initialisers run at this load; a missing class, a wrong type or a failing
                // constructor all end in the catch.
                delegate = (ITargetDelegate) Class.forName(DELEGATE_CLASS, true, context.getClassLoader())
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                LogTool.e(e.toString());
            }
        }
        return delegate;
    }

    /**
     * Never loads; answers null until loadDelegate has succeeded once.
     */
    public static ITargetDelegate getDelegate() {
        return delegate;
    }
}
