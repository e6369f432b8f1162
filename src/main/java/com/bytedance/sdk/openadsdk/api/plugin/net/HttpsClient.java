/*
 * Sends one HTTPS GET or POST through a lazily created singleton and returns the body as text, or
 * null. sendRequest builds a TLS socket factory from the default trust manager. It sets a connect
 * timeout and a HostVerifier hostname verifier, writes the POST body when there is one, and on a
 * 2xx status reads the whole body. The body is decoded with the Content-Type charset, or a default
 * from the table. The class has no instance fields, so calls share no mutable state.
 */
package com.bytedance.sdk.openadsdk.api.plugin.net;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsClient {
  // Extracts the charset parameter from a Content-Type header value, falling back to the given default.
  private static String parseCharset(String contentType, String defaultCharset) {
    String charset = defaultCharset;
    if (contentType != null) {
      // The first segment, the media type, is skipped by starting i at 1. A segment that does not
      // split into exactly two pieces is ignored. The name match is case-sensitive, the value is
      // used untrimmed and unquoted, and the first match wins.
      String[] params = contentType.split(decode(0, 1, 5474));
      for (int i = 1; i < params.length; i++) {
        String[] part = params[i].trim().split(decode(1, 2, 7171));
        if (part.length == 2) {
          String param = part[0];
          if (param.equals(decode(2, 9, 4684))) {
            charset = part[1];
            break;
          }
        }
      }
    }
    return charset;
  }

  public String sendRequest(boolean post, String httpsUrl, byte[] postData) {
    HttpsURLConnection urlConnection = null;
    try {
      URL url = new URL(httpsUrl);
      X509TrustManager trustManager = getDefaultTrustManager();
      SSLSocketFactory sslSocketFactory = createSocketFactory(trustManager);
      urlConnection = (HttpsURLConnection) url.openConnection();
      urlConnection.setSSLSocketFactory(sslSocketFactory);
      // Only a connect timeout is set here; reads have no timeout set.
      urlConnection.setConnectTimeout(5000);
      urlConnection.setHostnameVerifier(HostVerifier.INSTANCE);
      // POST is used only with non-empty data. When post is true but the data is null or empty,
      // the other method is sent instead.
      if (post && postData != null && postData.length != 0) {
        urlConnection.setRequestMethod(decode(72, 76, 7382));
        urlConnection.setDoOutput(true);
        // Fixed-length mode needs the exact byte count, so the full array is written in one call.
        urlConnection.setFixedLengthStreamingMode(postData.length);
        OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
        outputStream.write(postData);
        outputStream.flush();
        // The body stream is closed before getResponseCode so the request is complete.
        outputStream.close();
      } else {
        urlConnection.setRequestMethod(decode(93, 96, 4727));
      }
      int responseStatusCode = urlConnection.getResponseCode();
      // Non-2xx statuses fall through to return null without reading any body.
      if (responseStatusCode >= 200 && responseStatusCode < 300) {
        String contentType = urlConnection.getHeaderField(decode(76, 88, 3016));
        String charset = parseCharset(contentType, decode(88, 93, 7836));
        byte[] body = readStream(urlConnection.getInputStream(), 1024);
        // An unknown charset name throws UnsupportedEncodingException, which the catch turns into
        // null.
        String responseBody = new String(body, charset);
        return responseBody;
      }
    } catch (Exception e) {
      // Every failure, including IllegalStateException from getDefaultTrustManager, is printed and
      // ends in null.
      e.printStackTrace();
    } finally {
      // Runs only when openConnection was reached; a malformed URL leaves urlConnection null.
      if (urlConnection != null) {
        try {
          urlConnection.disconnect();
        } catch (Exception ignored) {
        }
      }
    }
    return null;
  }

  private X509TrustManager getDefaultTrustManager() throws IOException {
    try {
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      // A null KeyStore makes the factory use the platform's default trusted certificates.
      trustManagerFactory.init((KeyStore) null);
      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      // Exactly one X509TrustManager is required; any other result throws with the array's
      // contents.
      if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
        throw new IllegalStateException(decode(25, 59, 4927) + Arrays.toString(trustManagers));
      } else {
        return (X509TrustManager) trustManagers[0];
      }
    } catch (GeneralSecurityException generalSecurityException) {
      throw new IOException(decode(59, 72, 162), generalSecurityException);
    }
  }

  private SSLSocketFactory createSocketFactory(X509TrustManager trustManagers) throws IOException {
    try {
      SSLContext sslContext = SSLContext.getInstance(decode(9, 12, 7009));
      // Null key managers mean no client certificate is sent, and a null SecureRandom selects the
      // default source.
      sslContext.init(null, new TrustManager[]{trustManagers}, null);
      return sslContext.getSocketFactory();
    } catch (GeneralSecurityException e) {
      throw new IOException(decode(12, 25, 8159), e);
    }
  }

  private static byte[] readStream(InputStream inputStream, int readBufferSize) throws IOException {
    if (inputStream != null) {
      // The buffer size is clamped to at least 1. A null stream returns null, which makes the
      // caller's String constructor throw.
      if (readBufferSize < 1) {
        readBufferSize = 1;
      }
      ByteArrayOutputStream result = new ByteArrayOutputStream();
      byte[] buffer = new byte[readBufferSize];
      int bytesRead;
      while ((bytesRead = inputStream.read(buffer)) != -1) {
        result.write(buffer, 0, bytesRead);
      }
      result.close();
      // The stream is closed here, so callers must not reuse it.
      inputStream.close();
      return result.toByteArray();
    }
    return null;
  }

  private HttpsClient() {
  }

  /**
   * The JVM initialises InstanceHolder once, on the first getInstance call, creating the single
   * instance lazily.
   */
  public static HttpsClient getInstance() {
    return InstanceHolder.INSTANCE;
  }

  private static class InstanceHolder {
    private static final HttpsClient INSTANCE = new HttpsClient();
  }


  private static short[] encodedChars = {5465, 7230, 4655, 4644, 4653, 4670, 4671, 4649, 4664, 6965, 6957, 6962, 8081, 8112,
      8191, 8076, 8102, 8108, 8107, 8122, 8114, 8191, 8075, 8083, 8076, 4970, 4945, 4954, 4935, 4943, 4954, 4956,
      4939, 4954, 4955, 4895, 4955, 4954, 4953, 4958, 4938, 4947, 4939, 4895, 4939, 4941, 4938, 4940, 4939, 4895,
      4946, 4958, 4945, 4958, 4952, 4954, 4941, 4940, 4869, 236, 205, 130, 241, 219, 209, 214, 199, 207, 130, 246,
      238, 241, 7302, 7321, 7301, 7298, 2955, 2983, 2982, 3004, 2989, 2982, 3004, 3045, 2972, 2993, 3000, 2989,
      7913, 7912, 7930, 7857, 7844, 4656, 4658, 4643};

  // Decodes the XOR-masked characters in [start, end) of the table with the given key.
  private static String decode(int start, int end, int key) {
    char[] result = new char[end - start];
    for (int i = 0; i < end - start; i++) {
      result[i] = (char) (encodedChars[(start + i)] ^ key);
    }
    return new String(result);
  }
}
