/*
 * Stand-in for pl.droidsonroids.gif.GifDrawable. The served AAR's decoder is a native library
 * built against Android's own libraries (libjnigraphics, libandroid, liblog), which a JVM cannot
 * load. This one decodes the GIF with Android's own BitmapFactory and shows its first frame, so
 * start and stop have no frames to play.
 */
package pl.droidsonroids.gif;

import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
    private float cornerRadius;

    public GifDrawable(AssetManager assets, String assetName) throws IOException {
        this(assets.open(assetName));
    }

    public GifDrawable(InputStream stream) throws IOException {
        super(null, BitmapFactory.decodeStream(stream));
        stream.close();
        if (getBitmap() == null) {
            throw new IOException("not a decodable image");
        }
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        Path corners = new Path();
        corners.addRoundRect(new RectF(getBounds()), cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.clipPath(corners);
        super.draw(canvas);
        canvas.restore();
    }

    public void start() {
    }

    public void stop() {
    }

    public void recycle() {
        getBitmap().recycle();
    }
}
