/*
 * Stand-in for an outside push/news SDK that cannot be had. The launcher calls it before
 * super.onCreate; here it does nothing.
 */
package top.niunaijun.pushnews;

import android.app.Activity;

public class Newsoogm {
    public static void supoortsystem(Activity activity) {
    }
}
