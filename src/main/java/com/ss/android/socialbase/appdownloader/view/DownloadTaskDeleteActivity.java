package com.ss.android.socialbase.appdownloader.view;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.ResourceUtils;
import com.ss.android.socialbase.appdownloader.impls.AlertDialogBuilder;
import com.ss.android.socialbase.appdownloader.interfaces.AppInfoCallback;
import com.ss.android.socialbase.appdownloader.interfaces.DialogBuilder;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * Asks whether to delete a download; DownloadHandlerService starts it from the notification with
 * the download id. Yes cancels the download and drops its record and files. The dialog comes from
 * the host's dialog factory, a plain AlertDialog without one.
 */
public class DownloadTaskDeleteActivity extends Activity {

    /**
     * Shows no content of its own: every way out of the dialog must call finish, or an empty
     * activity stays on screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 stays the id when no int extra came; it goes to the lookup below like any other id.
        int id = 0;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The service puts the id, the only int, under a key of its own.
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                if (value instanceof Integer) {
                    // If more than one int came, whichever the key set yields last wins.
                    id = (Integer) value;
                }
            }
        }
        // A final copy, because id is reassigned and the click listener below cannot capture it.
        final int downloadId = id;
        DownloadInfo info = Downloader.getInstance(this).getDownloadInfo(downloadId);
        // No record for the id means nothing to delete, so close without showing a dialog.
        if (info == null) {
            finish();
            return;
        }
        AppInfoCallback factory = AppDownloadManager.getInstance().getDownloadCallback();
        // A factory that returns no builder falls back to the plain AlertDialog, the same as no
        // factory.
        DialogBuilder builder = factory == null ? null : factory.createDialog(this);
        if (builder == null) {
            builder = new AlertDialogBuilder(this);
        }
        builder.setTitle(ResourceUtils.getStringId("tt_appdownloader_delete_title"))
                .setMessage(getString(ResourceUtils.getStringId("tt_appdownloader_delete_message"), info.getTitle()))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // True takes the record and files as well, not just the task.
                        Downloader.getInstance(DownloadTaskDeleteActivity.this).cancel(downloadId, true);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Back or a touch outside closes the dialog, and the activity has to close
                        // with it.
                        finish();
                    }
                })
                .setCancelable(true)
                .build();
    }
}
