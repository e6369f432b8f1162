package com.ss.android.socialbase.downloader.network;

import com.ss.android.socialbase.downloader.model.HttpHeader;

import java.io.IOException;
import java.util.List;

/** Opens a download's GET with its headers (the registry's, or a builder's own). */
public interface IDownloadHttpService {
    /**
     * The id lets one service tell concurrent downloads apart; the headers arrive already chosen.
     */
    HttpConnection downloadWithConnection(int downloadId, String url, List<HttpHeader> headers) throws IOException;
}
