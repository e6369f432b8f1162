/*
 * Carries out the delayed notice step for the activity handed over by ActivityCallbacks. If
 * Entry.closeOnClick is set, a dialog is shown using NoticeTexts and Entry values. Otherwise, if
 * NoticeConfig's first flag is set for the activity, the dialog is built from NoticeConfig values
 * instead. Failing both, a class name is read from manifest meta-data and launched through Entry,
 * with Entry.showOnStart set first. Any exception is printed and the message is dropped.
 */
package com.ec.union.notice;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.ec.union.ad.sdk.Ut;
import com.recy.sloit.BBNoticeUtil;

import java.lang.ref.WeakReference;

class ActivityHandler extends Handler {
    private static short[] encodedStrings = {19168, 19194, 19162, 19169, 19174, 19198, 19123, 18746, 18744, 18735, 18738, 18733, 18738, 18735, 18722, 18785, 19928, 19906, 19938, 19929, 19934, 19910, 19967, 19909, 19927, 19878, 19872, 19868, 19876, 19874, 19886, 19878, 19868, 19886, 19874, 19882, 19885, 26048, 26049, 26050, 19586, 27020, 27021, 27022, 31313, 31302, 31302, 31323, 31302, 31252, 31257, 31257, 31242, 31252};
    /**
     * Weak so a queued message does not keep a finished activity alive; get() then returns null.
     */
    WeakReference<Activity> activityRef;

    // XOR-decodes the slice [start, end) of encodedStrings with the given key
    private static String decrypt(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    public ActivityHandler(Activity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    @Override // android.os.Handler
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                try {
                    Ut.logD(decrypt(0, 7, 19081) + Entry.closeOnClick);
                    Activity activity = this.activityRef.get();
                    // The activity was already collected, so nothing is shown or launched.
                    if (activity == null) {
                        Ut.logD(decrypt(7, 16, 18779) + Entry.closeOnClick);
                        return;
                    } else if (Entry.closeOnClick) {
                        BBNoticeUtil.showDialog(activity, NoticeTexts.titleText, NoticeTexts.messageText, NoticeTexts.footerText, Entry.repeatNotice, Entry.showOnce, Entry.noticeTitle, Entry.autoClose, Entry.noticeContent, Entry.forceShow);
                        return;
                    } else {
                        if (NoticeConfig.isFirstFlagSet(activity)) {
                            Ut.logD(decrypt(16, 25, 19889));
                            BBNoticeUtil.showDialog(activity, NoticeConfig.getFirstConfigValue(activity), NoticeConfig.getSecondConfigValue(activity), NoticeConfig.getThirdConfigValue(activity), NoticeConfig.isSecondFlagSet(activity), NoticeConfig.isThirdFlagSet(activity), NoticeConfig.getFourthConfigValue(activity), NoticeConfig.isFourthFlagSet(activity), NoticeConfig.getFifthConfigValue(activity), NoticeConfig.isFifthFlagSet(activity));
                            return;
                        }
                        // The meta-data key and its default both come from decoded slices; the
                        // result is kept in Entry.targetClassName for later use.
                        Entry.targetClassName = NoticeConfig.getMetaDataString(activity, decrypt(25, 37, 19907), decrypt(37, 40, 26020));
                        // A name beginning with the decoded one-character prefix is treated as
                        // relative to the app package and gets the package name prepended.
                        if (Entry.targetClassName.startsWith(decrypt(40, 41, 19628))) {
                            Entry.targetClassName = activity.getPackageName() + Entry.targetClassName;
                        }
                        // A name equal to this decoded value is logged as an error and nothing is
                        // launched.
                        if (decrypt(41, 44, 27112).equals(Entry.targetClassName)) {
                            Ut.logE(decrypt(44, 54, 31284) + Entry.targetClassName);
                            return;
                        }
                        // Set before launching so the launched activity's onActivityCreated skips
                        // scheduling another handler.
                        Entry.showOnStart = true;
                        Entry.launchActivity(activity, Entry.targetClassName);
                        return;
                    }
                } catch (Exception e) {
                    // Any failure ends this message's handling without retrying.
                    e.printStackTrace();
                    return;
                }
            // Messages other than 1 are ignored.
            default:
                return;
        }
    }
}
