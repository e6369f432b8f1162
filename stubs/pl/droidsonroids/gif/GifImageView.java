/*
 * Stand-in for pl.droidsonroids.gif.GifImageView of the gif-drawable AAR, whose GIF decoding is a
 * native library a JVM cannot load (see GifDrawable): a plain ImageView, which shows a GifDrawable
 * set as its background or image.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
