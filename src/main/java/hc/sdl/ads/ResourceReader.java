package hc.sdl.ads;

import android.content.Context;

import app.util.ResourceUtils;

/**
 * Resource ids by name and type in the app's own package.
 */
final class ResourceReader {
    static int getStyleId(Context context, String name) {
        return ResourceUtils.resolveIdOfKindD(context, name);
    }

    static int getDrawableId(Context context, String name) {
        return ResourceUtils.getDrawableId(context, name);
    }

    static int getColorId(Context context, String name) {
        return ResourceUtils.resolveIdOfKindC(context, name);
    }

    static int getDimenId(Context context, String name) {
        return ResourceUtils.resolveIdByName(context, name);
    }

    static int getIntegerId(Context context, String name) {
        // The only lookup here that names its resource type as text.
        return ResourceUtils.resolveIdInPackage(context, name, "integer");
    }
}
