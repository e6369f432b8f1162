package com.bytedance.sdk.openadsdk.api.plugin.crypto;

import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class PayloadCodecTest {
    @Test
    public void wrappedPayloadDecryptsWithTheKeyItCarries() throws Exception {
        JSONObject payload = new JSONObject().put("app", "com.ks.jndnw").put("count", 2);
        JSONObject wrapped = PayloadCodec.wrapPayload(payload);

        String encrypted = null;
        Object flag = null;
        // The wrapped object is read by value type, so the test does not depend on its key names:
        // the string is the cipher text and the other value is the flag.
        for (Iterator<String> keys = wrapped.keys(); keys.hasNext(); ) {
            Object value = wrapped.get(keys.next());
            if (value instanceof String) {
                encrypted = (String) value;
            } else {
                flag = value;
            }
        }
        assertEquals(3, flag);
        assertNotNull(encrypted);
        assertEquals('3', encrypted.charAt(0));
        // "3" + 32-hex key source (halves swapped give the key) + 16-hex IV + Base64 cipher text
        String keySource = encrypted.substring(1, 33);
        // Swapping halves turns "0123456789abcdefFEDCBA9876543210" into
        // "FEDCBA98765432100123456789abcdef". The key is 32 ASCII bytes (AES-256), the IV 16 (one
        // AES block), and the cipher text starts at 1 + 32 + 16 = 49.
        String key = keySource.substring(16) + keySource.substring(0, 16);
        String iv = encrypted.substring(33, 49);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        byte[] plain = cipher.doFinal(Base64.decode(encrypted.substring(49), Base64.DEFAULT));

        // The plaintext is exactly payload.toString().
        assertEquals(payload.toString(), new String(plain, StandardCharsets.UTF_8));
    }
}
