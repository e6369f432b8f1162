/*
 * A dialog that shows an app's name, version, developer and icon before its download goes on, with
 * links to permission details and the privacy policy. The record is looked up by download id when
 * the dialog is built, and onCreate dismisses at once if none exists. Every button reports an
 * event. The detail and privacy links first store the host activity in the compliance manager so
 * those pages can close it later. Give-up dismisses, and download resumes through the manager and
 * then dismisses. Because dismiss also finishes the host, the dialog and its host always close
 * together.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.AdDownloadGlobals;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.downloadlib.guide.install.ClipImageView;
import com.ss.android.downloadlib.jump.AppUtils;
import com.ss.android.socialbase.appdownloader.DownloadUtils;

public class AppInfoDialog extends Dialog {

    private static short[] encodedStrings = {6503, 6503, 30511, 25163, 22160, -1411, 1221, 1221, 22616, 21641, -30883,
            -1982, 32025, 22181, 27756, 17378, 18670, 29861, 30721, 30217, 28064, 1285, 1379, 1380, 1379, 1380, 1379,
            1380, 32530, 32526, 32545, 32543, 32526, 32526, 32545, 32538, 32535, 32543, 32530, 32529, 32537, 32545,
            32525, 32534, 32529, 32521};
    /**
     * Host used to launch the detail pages and finished whenever the dialog is dismissed.
     */
    private Activity activity;
    /**
     * Used for the cache lookup and the icon request, and passed as the id extra to both detail
     * pages.
     */
    private final long downloadId;
    private ClipImageView iconView;
    private TextView nameText;
    private TextView versionText;
    private TextView developerText;
    private TextView detailText;
    private TextView privacyText;
    private TextView giveUpText;
    private LinearLayout downloadLayout;
    /**
     * Copied from the record in onCreate; it tags events and is the id passed to continueDownload.
     */
    private long adId;

    private final ComplianceAppInfo adModel;

    public AppInfoDialog(@NonNull Activity activity, long downloadId) {
        super(activity);
        this.activity = activity;
        this.downloadId = downloadId;
        // Looked up once, so the dialog shows the record as it was when built; it may be null.
        this.adModel = ComplianceInfoCache.getInstance().get(downloadId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no record the dialog ends before any layout is set, and dismiss also finishes the
        // host.
        if (adModel == null) {
            dismiss();
            return;
        }
        // Must come before setContentView, or the window feature cannot be applied.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ttdownloader_dialog_appinfo);
        Window window = getWindow();
        if (window != null) {
            // Replaces the default window background with a transparent drawable.
            window.setBackgroundDrawableResource(R.drawable.ttdownloader_bg_transparent);
        }
        // Back and outside touches cancel the dialog, which runs the cancel listener below and
        // then dismisses it.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Must be set before bindViews, since the click listeners and the bitmap callback read it.
        adId = adModel.id;
        bindViews();
        // Sent once per onCreate, after the views are bound, with the event name from slice 28-46.
        ComplianceEventReporter.sendEventById(decode(28, 46, 32638), adId);
        setOnCancelListener(new OnCancelListener() {
            private final short[] encodedStrings = {6690, 6718, 6673, 6703, 6718, 6718, 6673, 6698, 6695, 6703, 6690,
                    6689, 6697, 6673, 6701, 6703, 6688, 6701, 6699, 6690};

            @Override
            public void onCancel(DialogInterface dialog) {
                // Runs only on cancel, from back or an outside touch; the buttons call dismiss
                // directly, which skips this event.
                ComplianceEventReporter.setReferAndSend(decode(0, 20, 6734), adId);
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    private void bindViews() {
        nameText = findViewById(R.id.tv_app_name);
        versionText = findViewById(R.id.tv_app_version);
        developerText = findViewById(R.id.tv_app_developer);
        detailText = findViewById(R.id.tv_app_detail);
        privacyText = findViewById(R.id.tv_app_privacy);
        giveUpText = findViewById(R.id.tv_give_up);

        iconView = findViewById(R.id.iv_app_icon);
        downloadLayout = findViewById(R.id.ll_download);

        // Each line shows a record field, else a fixed text from the table. The slices 0-2, 2-6,
        // 6-8, 8-12, 12-21, 21-28 and 28-46 must not overlap or exceed the table.
        nameText.setText(AppUtils.concatStrings(new String[]{adModel.appName, decode(0, 2, 6474)}));
        versionText.setText(decode(2, 6, 1383) + AppUtils.concatStrings(new String[]{adModel.versionName, decode(6, 8, 1256)}));
        developerText.setText(decode(8, 12, 1880) + AppUtils.concatStrings(new String[]{adModel.developerName, decode(12, 21, 9101)}));

        // An 8 dp corner radius converted to pixels for the current screen density.
        iconView.setRoundRadius(AppUtils.dpToPx(AdDownloadGlobals.getContext(), 8.0F));
        // parseColor throws IllegalArgumentException if the decoded text is not a valid color.
        iconView.setBackgroundColor(Color.parseColor(decode(21, 28, 1318)));
        // If no bitmap comes back, the icon keeps the background color and status 8 is reported
        // for this ad.
        AdImageCache.getInstance().requestBitmap(downloadId, new AdImageCache.BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                } else {
                    ComplianceEventReporter.sendStatusById(8, adId);
                }
            }
        });


        detailText.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-16857, -16837, -16876, -16854, -16837, -16837, -16876, -16849,
                    -16862, -16854, -16857, -16860, -16852, -16876, -16856, -16857, -16862, -16856, -16864, -16876,
                    -16849, -16850, -16833, -16854, -16862, -16857};

            @Override
            public void onClick(View v) {
                // Stored before the page starts so its download button can later finish this host
                // through takeActivity.
                AdComplianceManager.getInstance().storeActivity(activity);
                AppDetailInfoActivity.start(activity, downloadId);
                // Reported after the page is launched.
                ComplianceEventReporter.setReferAndSend(decode(0, 26, -16821), adId);
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        privacyText.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-16610, -16638, -16595, -16621, -16638, -16638, -16595, -16618,
                    -16613, -16621, -16610, -16611, -16619, -16595, -16623, -16610, -16613, -16623, -16615, -16595,
                    -16638, -16640, -16613, -16636, -16621, -16623, -16629};

            @Override
            public void onClick(View v) {
                // Stored for the same reason as the detail link, so the policy page's flow can
                // reach this host.
                AdComplianceManager.getInstance().storeActivity(activity);
                AppPrivacyPolicyActivity.start(activity, downloadId);
                ComplianceEventReporter.setReferAndSend(decode(0, 27, -16526), adId);
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        giveUpText.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-30785, -30813, -30836, -30798, -30813, -30813, -30836, -30793,
                    -30790, -30798, -30785, -30788, -30796, -30836, -30800, -30785, -30790, -30800, -30792, -30836,
                    -30796, -30790, -30811, -30794, -30810, -30813};

            @Override
            public void onClick(View v) {
                // Dismisses first, which also finishes the host, then reports the give-up event.
                dismiss();
                ComplianceEventReporter.setReferAndSend(decode(0, 26, -30765), adId);
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-17652, -17648, -17601, -17663, -17648, -17648, -17601, -17660,
                    -17655, -17663, -17652, -17649, -17657, -17601, -17661, -17652, -17655, -17661, -17653, -17601,
                    -17660, -17649, -17641, -17650, -17652, -17649, -17663, -17660};

            @Override
            public void onClick(View v) {
                ComplianceEventReporter.setReferAndSend(decode(0, 28, -17568), adId);
                // Resumes by the record's id, then dismisses, which also closes the host.
                AdComplianceManager.getInstance().continueDownload(adId);
                dismiss();
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();
        DownloadUtils.finishActivitySafely(activity);
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        // Slices must stay within the 46-entry table, so end may be at most 46.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

}
