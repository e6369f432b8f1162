/*
 * A Runnable that, when run, forwards a show-or-hide flag fixed at construction to
 * AppActivity.showBannerAdForVisibility.
 */
package org.cocos2dx.javascript;

final class BannerVisibilityTask
                implements Runnable {

        /**
         * Set once in the constructor, so the task repeats the same action every time it runs.
         */
        final boolean bShow;

        BannerVisibilityTask(boolean bShow) {
                this.bShow = bShow;
        }

        @Override
        public void run() {
                // Both branches pass the flag straight through. true shows the banner and false
                // hides it.
                if (this.bShow) {
                        AppActivity.showBannerAdForVisibility(true);
                } else {
                        AppActivity.showBannerAdForVisibility(false);
                }
        }
}
