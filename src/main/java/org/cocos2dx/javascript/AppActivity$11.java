package org.cocos2dx.javascript;

final class AppActivity$11
                implements Runnable {

        final boolean bShow;

        AppActivity$11(boolean bShow) {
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
