package hc.sdl.ads;

/**
 * Told when PromoLauncher.slideView's slide has ended.
 */
interface SlideCallback {
    void onSlideFinished();
}
