package com.ss.android.socialbase.downloader.utils;

/** The reason phrase a download keeps with its last HTTP status. */
public class HttpStatusUtils {

    /** The standard phrase of the status, "" for one not listed here. */
    public static String getStatusMessage(int code) {
        switch (code) {
            case 200: return "OK";
            case 206: return "Partial Content";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 304: return "Not Modified";
            case 400: return "Bad Request";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 412: return "Precondition Failed";
            case 416: return "Range Not Satisfiable";
            case 500: return "Internal Server Error";
            case 502: return "Bad Gateway";
            case 503: return "Service Unavailable";
            case 504: return "Gateway Timeout";
            // Any other code, including other 2xx and 3xx ones, gets an empty phrase, never null.
            default: return "";
        }
    }
}
