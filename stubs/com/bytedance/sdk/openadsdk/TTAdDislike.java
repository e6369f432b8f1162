// Stand-in for the ad network SDK's dislike dialog (an ad service, not rebuilt): its callback,
// which an ad's setDislikeCallback takes.
package com.bytedance.sdk.openadsdk;

public interface TTAdDislike {

    interface DislikeInteractionCallback {
        void onSelected(int position, String value, boolean enforce);

        void onCancel();

        void onShow();
    }
}
