package hc.sdl.ads;

import android.content.Context;

import app.util.ResourceUtils;

/**
 * Resource ids by name in the app's own package.
 */
final class ResUtil {
    /**
     * The same lookup as ResourceReader.getDrawableId.
     */
    static int getDrawableId(Context context, String name) {
        return ResourceUtils.getDrawableId(context, name);
    }
}
