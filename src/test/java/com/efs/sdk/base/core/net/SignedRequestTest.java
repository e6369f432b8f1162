package com.efs.sdk.base.core.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.efs.sdk.base.EfsTestEnv;
import com.efs.sdk.base.core.util.crypto.CipherUtil;
import com.efs.sdk.base.core.util.crypto.HashEncoder;
import com.efs.sdk.base.http.HttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The signed query of every request, and what a reply's own fields change. */
@RunWith(RobolectricTestRunner.class)
public class SignedRequestTest {

    @Before
    public void setUp() {
        EfsTestEnv.init();
    }

    /** A successful reply whose body is the given JSON. */
    private static HttpResponse reply(String json) {
        HttpResponse response = new HttpResponse();
        response.setHttpCode(200);
        response.data = json;
        return response;
    }

    /** Sets the clock an hour ahead from the server's time and answers it in seconds. */
    private static long fixClock() {
        // Corrected time is in milliseconds; e.g. 1,000,000,000,000 ms becomes 1,000,003,600 s.
        long serverSeconds = DebugConfig.getCorrectedTime() / 1000 + 3600;
        // The reply's "stm" field sets the corrected clock, as
        // replyFieldsSetBizCodeSuccessAndClock checks.
        DebugConfig.parseResponse(reply("{\"code\":\"0\",\"stm\":" + serverSeconds + "}"));
        return serverSeconds;
    }

    @Test
    public void queryIsSortedSignedAndCarriesTheToken() throws Exception {
        String seconds = String.valueOf(fixClock());
        ConfigStore store = ConfigStore.create();
        store.kind = 1;
        store.typeName = "crash";
        store.requestId = "request-7";
        String query = store.buildQuery();
        assertEquals("same clock, same query", query, store.buildQuery());

        // Decoded before splitting; split("=", 2) keeps any '=' inside a value.
        List<String> pairs = new ArrayList<>(Arrays.asList(URLDecoder.decode(query, "UTF-8").split("&")));
        // The signature is the last pair and is not part of what is signed.
        String signature = pairs.remove(pairs.size() - 1).split("=", 2)[1];
        StringBuilder signed = new StringBuilder();
        List<String> keys = new ArrayList<>();
        List<String> values = new ArrayList<>();
        for (String pair : pairs) {
            // The signed text is the pairs in query order, joined with no separator, with the
            // secret appended.
            signed.append(pair);
            keys.add(pair.split("=", 2)[0]);
            values.add(pair.split("=", 2)[1]);
        }
        List<String> sorted = new ArrayList<>(keys);
        sorted.sort(null);
        // Keys must come in natural String order.
        assertEquals(sorted, keys);
        assertEquals(HashEncoder.digestHex(signed + EfsTestEnv.SECRET), signature);
        // The token is the digest of the uid and the seconds, encrypted with the secret.
        String token = HashEncoder.digestHex(CipherUtil.encryptString(EfsTestEnv.UID + seconds, EfsTestEnv.SECRET));
        assertTrue(values.containsAll(Arrays.asList(EfsTestEnv.APP_ID, seconds, token, "crash", "request-7")));
    }

    @Test
    public void replyFieldsSetBizCodeSuccessAndClock() {
        long serverSeconds = fixClock();
        assertEquals(serverSeconds * 1000, DebugConfig.getCorrectedTime());

        HttpResponse refused = reply("{\"code\":\"3\",\"cver\":\"12\",\"stm\":" + serverSeconds + "}");
        DebugConfig.parseResponse(refused);
        assertEquals("3", refused.getBizCode());
        // A code other than "0" leaves succ false even on HTTP 200; other fields such as "cver" go
        // into extra.
        assertFalse(refused.succ);
        assertEquals("12", refused.extra.get("cver"));

        HttpResponse accepted = reply("{\"code\":\"0\",\"stm\":" + serverSeconds + "}");
        DebugConfig.parseResponse(accepted);
        assertEquals("0", accepted.getBizCode());
        assertTrue(accepted.succ);
    }
}
