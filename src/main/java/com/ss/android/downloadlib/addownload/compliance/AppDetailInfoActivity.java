/*
 * Full-screen page listing an app's permissions, opened with an id extra. onCreate reads the id
 * and loads the matching record from the compliance info cache. If a record exists it binds the
 * views; if not, it finishes at once. The back arrow, system back and the download button each
 * report an event tagged with the download id. The download button also resumes the download
 * through the compliance manager, then closes both this page and the activity the manager was
 * holding.
 */
package com.ss.android.downloadlib.addownload.compliance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.R;
import com.ss.android.downloadlib.addownload.model.ComplianceAppInfo;
import com.ss.android.socialbase.appdownloader.DownloadUtils;

import java.util.List;

public class AppDetailInfoActivity extends Activity {

    /**
     * Three slices: 0-11 is the extra key written by start, 11-22 the key read in loadAdInfo, and
     * 22-47 the system-back event name; the first two must decode to the same key or the id never
     * arrives.
     */
    private static short[] encodedStrings = {954, 939, 939, 900, 946, 949, 957, 948, 900, 946, 959, 8725, 8708, 8708,
            8747, 8733, 8730, 8722, 8731, 8747, 8733, 8720, -14825, -14837, -14812, -14822, -14837, -14837, -14812,
            -14817, -14818, -14833, -14822, -14830, -14825, -14812, -14824, -14825, -14830, -14824, -14832, -14812,
            -14824, -14825, -14828, -14840, -14818};
    private ImageView backButton;
    private TextView emptyView;
    private RecyclerView permissionList;
    private LinearLayout downloadButton;
    /**
     * Set only by loadAdInfo, and read by initViews and the adapter, so loadAdInfo must succeed
     * before any view is bound.
     */
    private List<Pair<String, String>> permissions;
    private long adId;
    /**
     * Taken from the cached record, not the intent; it tags every event and is the id passed to
     * continueDownload.
     */
    private long downloadId;

    private void initViews() {
        backButton = findViewById(R.id.iv_detail_back);
        emptyView = findViewById(R.id.tv_empty);
        permissionList = findViewById(R.id.permission_list);
        downloadButton = findViewById(R.id.ll_download);

        // An empty list hides the recycler and shows the empty text instead, so no adapter is
        // attached.
        if (permissions.isEmpty()) {
            permissionList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.VERTICAL);
            permissionList.setLayoutManager(layoutManager);
            permissionList.setAdapter(new PermissionAdapter());
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            // Each listener has its own table and key; here all 25 entries decode into one event
            // name.
            private final short[] encodedStrings = {-28245, -28233, -28264, -28250, -28233, -28233, -28264, -28253,
                    -28254, -28237, -28250, -28242, -28245, -28264, -28252, -28245, -28242, -28252, -28244, -28264,
                    -28252, -28245, -28248, -28236, -28254};

            @Override
            public void onClick(View v) {
                ComplianceEventReporter.setReferAndSend(decode(0, 25, -28217), downloadId);
                finish();
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int index = 0; index < end - start; index++) {
                    chars[index] = (char) (encodedStrings[start + index] ^ key);
                }
                return new String(chars);
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            private final short[] encodedStrings = {-26119, -26139, -26166, -26124, -26139, -26139, -26166, -26127,
                    -26128, -26143, -26124, -26116, -26119, -26166, -26122, -26119, -26116, -26122, -26114, -26166,
                    -26127, -26118, -26142, -26117, -26119, -26118, -26124, -26127};

            @Override
            public void onClick(View v) {
                ComplianceEventReporter.setReferAndSend(decode(0, 28, -26219), downloadId);
                // The download is resumed before either page closes.
                AdComplianceManager.getInstance().continueDownload(downloadId);
                DownloadUtils.finishActivitySafely(AppDetailInfoActivity.this);
                // takeActivity returns the host stored by AppInfoDialog before it opened this
                // page, so the host behind the dialog closes too.
                DownloadUtils.finishActivitySafely(AdComplianceManager.getInstance().takeActivity());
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

    private boolean loadAdInfo() {
        // A missing extra gives 0, which is then looked up like any other id.
        adId = getIntent().getLongExtra(decode(11, 22, 8820), 0L);
        ComplianceAppInfo adInfo = ComplianceInfoCache.getInstance().getById(adId);
        if (adInfo == null) {
            return false;
        }
        downloadId = adInfo.id;
        permissions = adInfo.permissions;
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ttdownloader_activity_app_detail_info);
        // Views are bound only when a record is found; otherwise the page finishes without
        // touching them.
        if (loadAdInfo()) {
            initViews();
        } else {
            DownloadUtils.finishActivitySafely(this);
        }
    }

    @Override
    public void onBackPressed() {
        // The event is sent before super, which finishes the page.
        ComplianceEventReporter.setReferAndSend(decode(22, 47, -14725), downloadId);
        super.onBackPressed();
    }

    public static void start(Activity from, long id) {
        Intent intent = new Intent(from, AppDetailInfoActivity.class);
        intent.putExtra(decode(0, 11, 987), id);
        from.startActivity(intent);
    }

    // XOR-decodes the slice [start, end) of the encoded table with the given key
    private static String decode(int start, int end, int key) {
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        return new String(chars);
    }

    /**
     * Reads the activity's permissions list directly, so the list must not change while it is
     * shown.
     */
    private class PermissionAdapter extends RecyclerView.Adapter<PermissionHolder> {

        @Override
        public PermissionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows are plain TextViews built in code rather than inflated from a layout.
            return new PermissionHolder(new TextView(parent.getContext()));
        }

        @Override
        public void onBindViewHolder(PermissionHolder holder, int position) {
            Pair<String, String> permission = permissions.get(position);
            // The pair's first and second values appear on two lines of the same row.
            holder.textView.setText(permission.first + "\n" + permission.second);
        }

        @Override
        public int getItemCount() {
            return permissions.size();
        }
    }

    private static class PermissionHolder extends RecyclerView.ViewHolder {
        private final TextView textView;

        PermissionHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
