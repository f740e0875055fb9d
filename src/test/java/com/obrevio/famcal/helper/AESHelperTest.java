/*
 * Checks that AESHelper's encode and decode round-trip a password, that the encoded text differs
 * from the plain one, and that decode returns null for text that encode did not produce.
 */
package com.obrevio.famcal.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESHelperTest {

    @Test
    public void passwordEncodingRoundTrips() {
        String encoded = AESHelper.encode("s3cret pass");
        assertNotEquals("s3cret pass", encoded.trim());
        // the change-password screen compares the typed old password with decode(stored)
        assertEquals("s3cret pass", new AESHelper().decode(encoded));
        assertNull(AESHelper.decode("not an encoded password"));
    }
}
