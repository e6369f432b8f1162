/*
 * Decides whether an HTTPS host name is accepted by combining an allow-list, read from a system
 * property on every call, with the platform's default check. The shared INSTANCE holds no state.
 */
package com.bytedance.sdk.openadsdk.api.plugin.net;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Host name check of HttpsClient: a host passes only when it is one of the hosts named,
 * comma-separated, in the system property {@link #HOSTS_PROPERTY}, and the platform's check
 * finds that name in the session's certificate. None are named by default.
 */
public final class HostVerifier implements HostnameVerifier {
  public static final String HOSTS_PROPERTY = "openadsdk.https.hosts";
  public static final HostVerifier INSTANCE = new HostVerifier();

  @Override
  public boolean verify(String hostName, SSLSession session) {
    if (!TextUtils.isEmpty(hostName)) {
      // Because the property is read again on each call, a change applies to the next check. An
      // empty property splits into one empty entry, which never equals the non-empty host that
      // reaches this loop.
      for (String host : System.getProperty(HOSTS_PROPERTY, "").split(",")) {
        // Entries are trimmed and compared ignoring case, so an entry written as " Alpha " matches
        // the host "alpha".
        if (host.trim().equalsIgnoreCase(hostName)) {
          return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
      }
    }
    return false;
  }
}
