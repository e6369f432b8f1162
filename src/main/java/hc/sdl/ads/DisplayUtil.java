package hc.sdl.ads;

import android.app.Activity;
import android.content.res.Resources;

/**
 * Window measures of an activity.
 */
final class DisplayUtil {
    /**
     * The system's status bar height in pixels, 0 where the system names none.
     */
    static int getStatusBarHeight(Activity activity) {
        Resources resources = activity.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such resource.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
