package com.ec.union.ad.sdk;

import com.ec.ke.shen.Rc4Codec;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class UtTest {
    @Test
    public void decryRc4ReadsBackWhatRc4CodecEncrypted() {
        // long enough for Base64Codec to break its lines, and not only ASCII
        String text = "{\"list\":[{\"name\":\"Entry\",\"params\":\"a=1&b=2\"}],\"note\":\"配置 ok\",\"pad\":\"0123456789\"}";
        String sealed = Rc4Codec.encryptWithDefaultKey(text);
        assertNotEquals(text, sealed);
        assertEquals(text, Ut.decry_RC4_string(sealed));
        // Empty input and input that is not Base64 both come back as an empty string rather than
        // throwing.
        assertEquals("", Ut.decry_RC4_string(""));
        assertEquals("", Ut.decry_RC4_string("not base64!"));
    }
}
