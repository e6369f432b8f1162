package com.ss.android.socialbase.downloader.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.ss.android.socialbase.downloader.EngineTestHost.RemoteBinder;
import com.ss.android.socialbase.downloader.depend.DownloadFileInfo;
import com.ss.android.socialbase.downloader.depend.DownloadNotificationEventListener;
import com.ss.android.socialbase.downloader.depend.IDownloadCallback;
import com.ss.android.socialbase.downloader.depend.IDownloadFileUriProvider;
import com.ss.android.socialbase.downloader.depend.IDownloadInfoService;
import com.ss.android.socialbase.downloader.depend.IDownloadListener;
import com.ss.android.socialbase.downloader.depend.IDownloadService;
import com.ss.android.socialbase.downloader.depend.IDownloadStateService;
import com.ss.android.socialbase.downloader.depend.ProcessCallback;
import com.ss.android.socialbase.downloader.depend.UriResolver;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Each listener and depend type wrapped into its depend/* binder stub, reached through the stub's
 * Proxy as another process would, and unwrapped again: a call on the unwrapped one reaches the
 * original with its arguments, and its answer comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class AidlConverterTest {
    /**
     * The download passed through every callback; its name shows in each recorded call.
     */
    private final DownloadInfo info = new DownloadInfo.Builder("http://127.0.0.1/a.apk").name("a.apk").build();
    private final List<String> calls = new ArrayList<>();

    @Test
    public void aListenerKeepsEachCallbackAndItsKey() {
        // A Proxy listener sends every interface method, hashCode included, to this one handler.
        IDownloadListener original = (IDownloadListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{IDownloadListener.class}, (proxy, method, args) -> {
                    // Answers 42 so the listener's key can be checked after it crosses the binder.
                    if (method.getName().equals("hashCode")) {
                        return 42;
                    }
                    // For two-argument callbacks, the second argument is taken to be a
                    // BaseException and its code is recorded.
                    calls.add(method.getName() + " " + ((DownloadInfo) args[0]).getName()
                            + (args.length > 1 ? " " + ((BaseException) args[1]).getErrorCode() : ""));
                    // Every callback recorded here returns void. A primitive result other than
                    // hashCode would fail on this null.
                    return null;
                });
        IDownloadCallback stub = AidlConverter.wrapListener(original, false);
        // Wrapping in RemoteBinder makes asInterface give the stub's Proxy rather than the stub
        // itself.
        IDownloadListener received = AidlConverter.fromAidlCallback(IDownloadCallback.Stub.asInterface(new RemoteBinder(stub.asBinder())));
        // Code 1049 shows the exception's code survives each callback that takes one.
        BaseException e = new BaseException(1049, "down");

        received.onPrepare(info);
        received.onStart(info);
        received.onFirstStart(info);
        received.onProgress(info);
        received.onPause(info);
        received.onRetry(info, e);
        received.onRetryDelay(info, e);
        received.onSuccessed(info);
        received.onFirstSuccess(info);
        received.onFailed(info, e);
        received.onCanceled(info);
        received.onExtraStatus(info);
        // The order matches the calls, one entry per callback.
        assertEquals(Arrays.asList("onPrepare a.apk", "onStart a.apk", "onFirstStart a.apk", "onProgress a.apk",
                "onPause a.apk", "onRetry a.apk 1049", "onRetryDelay a.apk 1049", "onSuccessed a.apk",
                "onFirstSuccess a.apk", "onFailed a.apk 1049", "onCanceled a.apk", "onExtraStatus a.apk"), calls);
        // The key given to the original listener comes back unchanged.
        assertEquals(42, received.hashCode());
    }

    @Test
    public void aProcessCallbackKeepsIdAndStatus() {
        ProcessCallback original = (id, status) -> calls.add(id + " " + status);
        IDownloadStateService stub = AidlConverter.wrapProcessCallback(original);
        AidlConverter.fromAidlStateService(IDownloadStateService.Stub.asInterface(new RemoteBinder(stub.asBinder())))
                .onProcessStatusChanged(7, 2);
        assertEquals(Arrays.asList("7 2"), calls);
    }

    @Test
    public void aNotificationEventListenerKeepsItsEventsAndAnswers() {
        DownloadNotificationEventListener original = new DownloadNotificationEventListener() {
            @Override
            public void onNotificationEvent(int type, DownloadInfo i, String value, String extra) {
                calls.add(type + " " + i.getName() + " " + value + " " + extra);
            }

            @Override
            public boolean interceptInstall(boolean background) {
                // Returning its argument shows both true and false cross the binder.
                return background;
            }

            @Override
            public String getEnableFlag() {
                return "flag";
            }
        };
        IDownloadService stub = AidlConverter.wrapConfig(original);
        DownloadNotificationEventListener received = AidlConverter.unwrapConfig(IDownloadService.Stub.asInterface(new RemoteBinder(stub.asBinder())));
        received.onNotificationEvent(3, info, "v", "x");
        assertEquals(Arrays.asList("3 a.apk v x"), calls);
        assertTrue(received.interceptInstall(true));
        assertFalse(received.interceptInstall(false));
        assertEquals("flag", received.getEnableFlag());
    }

    @Test
    public void aClickCallbackKeepsEachOfItsThreeAnswers() {
        DownloadFileInfo original = new DownloadFileInfo() {
            @Override
            public boolean interceptClick(DownloadInfo i) {
                calls.add("click " + i.getName());
                // The three answers differ (true, false, true), so a swapped result would show.
                return true;
            }

            @Override
            public boolean interceptDelete(DownloadInfo i) {
                calls.add("delete " + i.getName());
                return false;
            }

            @Override
            public boolean interceptInstall(DownloadInfo i) {
                calls.add("install " + i.getName());
                return true;
            }
        };
        IDownloadInfoService stub = AidlConverter.toAidlInfoService(original);
        DownloadFileInfo received = AidlConverter.unwrapFileInfo(IDownloadInfoService.Stub.asInterface(new RemoteBinder(stub.asBinder())));
        assertTrue(received.interceptClick(info));
        assertFalse(received.interceptDelete(info));
        assertTrue(received.interceptInstall(info));
        assertEquals(Arrays.asList("click a.apk", "delete a.apk", "install a.apk"), calls);
    }

    @Test
    public void aFileUriProviderKeepsItsUri() {
        // Builds the uri from both arguments, so each one is seen crossing.
        IDownloadFileUriProvider original = (authority, path) -> Uri.parse("content://" + authority + path);
        UriResolver stub = AidlConverter.toAidlUriResolver(original);
        IDownloadFileUriProvider received = AidlConverter.unwrapFileUriProvider(UriResolver.UriResolverStub.asInterface(new RemoteBinder(stub.asBinder())));
        assertEquals(Uri.parse("content://com.ks.jndnw.files/a.apk"), received.getUriForFile("com.ks.jndnw.files", "/a.apk"));
    }
}
