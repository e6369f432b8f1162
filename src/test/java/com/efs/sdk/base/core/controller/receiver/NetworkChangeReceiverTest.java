package com.efs.sdk.base.core.controller.receiver;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.efs.sdk.base.EfsTestEnv;
import com.efs.sdk.base.core.config.ConfigStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * Sets the active network, broadcasts the connectivity change and runs the main looper so the
     * receiver sees it; the stored state is then polled, not read once.
     */
    private static void broadcast(NetworkInfo network, String expected) throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        EfsTestEnv.waitFor(() -> expected.equals(ConfigStore.getInstance().getState()));
    }

    @Test
    public void broadcastStoresTheNetworkType() throws Exception {
        EfsTestEnv.init();
        // A null active network is stored as "disconnected".
        broadcast(null, "disconnected");
        broadcast(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED), "wifi");
    }
}
