/*
 * Wraps one show-or-hide choice for the feed ad in a Runnable, so the choice can be queued and
 * later handed to AppActivity.showFeedAdForVisibility.
 */
package org.cocos2dx.javascript;

/**
 * 切换信息流广告的显示状态
 */
final class FeedVisibilityTask implements Runnable
{
    final boolean bShow;

    /**
     * bShow is fixed at construction, and run() forwards that value.
     */
    FeedVisibilityTask(boolean bShow)
    {
        this.bShow = bShow;
    }

    @Override
    public void run()
    {
        showFeedAd(bShow);
    }

    public static void showFeedAd(boolean v) {
        AppActivity.showFeedAdForVisibility(v);
    }
}
