package com.ec.ke.shen;

import com.ec.union.ad.sdk.Ut;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PayStateStoreTest {

    /** Two sources: the waterfall takes A, B, A, B, A, B (three rounds), then none is left. */
    @Test
    public void theWaterfallMovesToTheNextSourceUntilNoneIsLeft() {
        // Two slots and two channels. Each channel's limit (1 or 2) shows which channel is current
        // at each step.
        AdConfigResponse config = Ut.toBean("{\"slots\":[{\"comId\":\"a\"},{\"comId\":\"b\"}],"
                + "\"adList\":[{\"limit\":1},{\"limit\":2}]}", AdConfigResponse.class);
        PayStateStore.register("waterfall", config);
        assertEquals(config, PayStateStore.getProductList("waterfall"));

        StringBuilder order = new StringBuilder();
        // isExhausted already turns true while the last source is still current. So the loop
        // records five picks, not six.
        while (!PayStateStore.isExhausted("waterfall")) {
            order.append(PayStateStore.currentProduct("waterfall").getComId())
                    .append(PayStateStore.currentChannel("waterfall").getLimit());
            PayStateStore.advance("waterfall");
        }
        assertEquals("a1b2a1b2a1", order.toString());
        assertEquals("b", PayStateStore.currentProduct("waterfall").getComId());

        // One more advance moves past the end, and both current values become null.
        PayStateStore.advance("waterfall");
        assertNull(PayStateStore.currentProduct("waterfall"));
        assertNull(PayStateStore.currentChannel("waterfall"));

        // Registering the same name again restarts the waterfall from the top.
        PayStateStore.register("waterfall", config);
        assertFalse(PayStateStore.isExhausted("waterfall"));
        assertTrue(PayStateStore.currentProduct("waterfall") != null);
    }
}
