package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

import java.io.File;

/**
 * Views the downloaded file through its file path, as the download's mime type.
 */
public class FilePathIntentProvider extends AbstractIntentProvider {

    public FilePathIntentProvider(Context context, DownloadSettings downloadInfo, String filePath) {
        super(context, downloadInfo, filePath);
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path is wrapped as a file URI, not parsed.
        intent.setDataAndType(Uri.fromFile(new File(filePath)), DownloadConstants.MIME_TYPE);
        // No read grant here: a file URI carries no permission for the viewer to use. NEW_TASK
        // allows starting from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
