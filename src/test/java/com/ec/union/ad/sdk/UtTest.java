package com.ec.union.ad.sdk;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ec.ke.shen.Rc4Codec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtTest {
    @Test
    public void decryRc4ReadsBackWhatRc4CodecEncrypted() {
        // long enough for Base64Codec to break its lines, and not only ASCII
        String text = "{\"list\":[{\"name\":\"Entry\",\"params\":\"a=1&b=2\"}],\"note\":\"配置 ok\",\"pad\":\"0123456789\"}";
        String sealed = Rc4Codec.encryptWithDefaultKey(text);
        assertNotEquals(text, sealed);
        assertEquals(text, Ut.decry_RC4_string(sealed));
        assertEquals("", Ut.decry_RC4_string(""));
        assertEquals("", Ut.decry_RC4_string("not base64!"));
    }

    @Test
    public void wifiNameAndIpAreTheConnectedNetworksNotTheMacAddress() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("home");
        shadowOf(info).setMacAddress("02:11:22:33:44:55");
        shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.5"));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        assertEquals("\"home\"", Ut.getWifiName(context));
        assertEquals("192.168.1.5", Ut.getWifiPhIp(context));
    }
}
