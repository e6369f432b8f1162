package com.ss.android.socialbase.appdownloader.intents;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.setting.DownloadSettings;

/**
 * Views the downloaded file through the content URI given as its path, with read access granted.
 */
public class ContentUriIntentProvider extends AbstractIntentProvider {

    public ContentUriIntentProvider(Context context, DownloadSettings downloadInfo, String contentUri) {
        super(context, downloadInfo, contentUri);
    }

    @Override
    public Intent buildIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The path must already be a content URI string; it is parsed, not wrapped as a file.
        intent.setDataAndType(Uri.parse(filePath), DownloadConstants.MIME_TYPE);
        // The read grant lets the viewer open the content URI; NEW_TASK lets the intent start from
        // a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}
