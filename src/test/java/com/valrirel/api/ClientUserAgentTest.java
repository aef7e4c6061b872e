/*
 * Checks ClientUserAgent.build against two exact header strings. In the first, every field is
 * filled in. In the second, the space in the version becomes an underscore, and the blank OS
 * release, maker and model are left out of the bracketed list.
 */
package com.valrirel.api;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ClientUserAgentTest {
    @Test
    public void buildsTheHeaderAndSanitizesFields() {
        assertEquals("XC-Connect/1.4.0 (Android 14; SDK 34; package com.valrirel; build 42; Google Pixel 8; en-US)",
                ClientUserAgent.INSTANCE.build("1.4.0", 42, "com.valrirel", "14", 34, "Google", "Pixel 8", "en-US"));
        assertEquals("XC-Connect/1.2_beta (Android; SDK 24; package p; build 1; de)",
                ClientUserAgent.INSTANCE.build("1.2 beta", 1, "p", " ", 24, "", "", "de"));
    }
}
