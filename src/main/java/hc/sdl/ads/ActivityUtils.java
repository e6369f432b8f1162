package hc.sdl.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * Checks on an activity's screen.
 */
final class ActivityUtils {
    /**
     * True when the screen is larger than the part the app may use, the rest being the
     * navigation bar.
     */
    static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        // The real metrics include the system bars and the plain ones leave them out.
        display.getRealMetrics(real);
        display.getMetrics(usable);
        // Either axis counts, since the bar may sit at the bottom or at the side.
        return real.heightPixels > usable.heightPixels || real.widthPixels > usable.widthPixels;
    }
}
