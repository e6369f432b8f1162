package com.ss.android.socialbase.downloader.network;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

/** Resolves a host name for the downloads' client. */
public interface IDownloadDns {
    /**
     * Throw UnknownHostException when the host has no address.
     */
    List<InetAddress> lookup(String host) throws UnknownHostException;
}
