package com.elbevo.damodukpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;

/** The DUKPT helpers that run without the native jnidukpt_cli library. */
public class DukptPinEntryTest {

    @Test
    public void copyKeepsTheKeysOfItsKsnWhenTheOriginalIsWiped() {
        DukptPinEntry entry = new DukptPinEntry();
        entry.ksn[9] = 1;
        entry.req_enc_key[0] = 0x55;
        DukptPinEntry copy = new DukptPinEntry(entry);
        java.util.Arrays.fill(entry.req_enc_key, (byte) 0);
        assertNotSame(entry.req_enc_key, copy.req_enc_key);
        assertEquals(0x55, copy.getReq_enc_key()[0]);
        assertArrayEquals(entry.getKsn(), copy.getKsn());

        // longer arrays are cut to the fixed sizes, shorter ones cannot be copied
        entry.setPin_enc_key(new byte[20]);
        assertEquals(DukptPinEntry.KEY_SIZE, new DukptPinEntry(entry).getPin_enc_key().length);
        entry.setKsn(new byte[4]);
        try {
            new DukptPinEntry(entry);
            throw new AssertionError("short KSN copied");
        } catch (IndexOutOfBoundsException expected) {
        }
    }
}
