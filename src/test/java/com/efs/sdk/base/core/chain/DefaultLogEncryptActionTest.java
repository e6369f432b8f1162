package com.efs.sdk.base.core.chain;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.efs.sdk.base.EfsTestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DefaultLogEncryptActionTest {

    @Test
    public void encryptsAndDecryptsWithTheSecret() {
        DefaultLogEncryptAction action = new DefaultLogEncryptAction();
        byte[] log = "a log line".getBytes(StandardCharsets.UTF_8);
        byte[] encrypted = action.encrypt(EfsTestEnv.SECRET, log);
        assertFalse(Arrays.equals(log, encrypted));
        assertArrayEquals(log, action.decrypt(EfsTestEnv.SECRET, encrypted));
        // The wrong key is also 16 characters, so the decrypt fails on the key's value, not its
        // length, and gives null, not garbage.
        assertNull("another key fails", action.decrypt("fedcba9876543210", encrypted));
        assertEquals(2, action.getDeVal());
    }
}
