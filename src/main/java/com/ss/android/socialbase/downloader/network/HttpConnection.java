/*
 * Adds the response body stream and an end call to the status-and-header view, so one object
 * carries a download from checking the reply to reading its bytes.
 */
package com.ss.android.socialbase.downloader.network;

import java.io.IOException;
import java.io.InputStream;

/** An answered GET: status, headers and the body's stream; end() closes the body and the call. */
public interface HttpConnection extends HttpResponseHead {
    InputStream getInputStream() throws IOException;

    void end();
}
