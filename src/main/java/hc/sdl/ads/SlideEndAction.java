/*
 * Runs when the overlay copy finishes sliding. It detaches the wrapper that OverlayShower added
 * and, if the banner menu exists, appends an entry whose image is chosen by the overlay's size
 * index, then refreshes the menu through the shared builder.
 */
package hc.sdl.ads;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

class SlideEndAction implements SlideCallback {
    final OverlayShower owner;
    final RelativeLayout container;
    final ImageView imageView;

    @Override
    public void onSlideFinished() {
        // The full-screen layer that OverlayShower added goes with the copy in it.
        ((ViewGroup) container.getParent()).removeView(container);
        // Without both the builder and the menu, the copy simply disappears and nothing is added.
        // Each finished slide appends another entry, and nothing here removes duplicates.
        if (PromoLauncher.adBuilder != null && PromoLauncher.interstitialController != null) {
            ImageEntry entry = new ImageEntry(decodeString(0, 4, 56), 0x99ffffff,
                    0x99ffffff, BitmapFactory.decodeResource(owner.activity.getResources(),
                    ResUtil.getDrawableId(owner.activity, decodeString(4, 13, 990) + PromoLauncher.snapToGrid(owner.sizeIndex))), "");
            PromoLauncher.adBuilder.addItem(entry);
            PromoLauncher.interstitialController.update(PromoLauncher.adBuilder);
        }
    }

    SlideEndAction(OverlayShower overlayShower, RelativeLayout rootLayout, ImageView imageView) {
        this.owner = overlayShower;
        container = rootLayout;
        this.imageView = imageView;
    }

    private static short[] encodedChars = new short[]{-28614, -24644, 25576, 30978, 955, 957, 897, 953, 959, 947, 955, 897, 947};

    /**
     * Uses the same slice-and-XOR routine as the other classes here, over this class's
     * thirteen-entry table.
     */
    private static String decodeString(int index, int endIndex, int mask) {
        char[] decoded = new char[endIndex - index];
        for (int i = 0; i < endIndex - index; i++) {
            decoded[i] = (char) (encodedChars[index + i] ^ mask);
        }
        return new String(decoded);
    }
}
