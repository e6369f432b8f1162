// Stand-in for the ad network SDK's constants (an ad service, not rebuilt): the image mode of an
// express ad that plays a video.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int IMAGE_MODE_VIDEO = 5;
}
