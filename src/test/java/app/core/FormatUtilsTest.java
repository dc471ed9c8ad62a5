/*
 * Checks the number helpers in the Turkish style, where dots group thousands and a comma comes
 * before the decimals. It also checks the e-mail validator and the MD5 hex digest.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {
    @Test
    public void autoDigitsFollowTheSize() {
        // With 0 digits, the decimals follow the size of the value: 12345.678 rounds to none,
        // 1234.5678 keeps two and 0.1234567 keeps five.
        assertEquals("12.346", FormatUtils.formatTrNumber(12345.678, 0));
        assertEquals("1.234,57", FormatUtils.formatTrNumber(1234.5678, 0));
        assertEquals("0,12346", FormatUtils.formatTrNumber(0.1234567, 0));
        // The last argument keeps trailing zeros, so true pads 12.5 to three decimals and false
        // trims it to 12,5.
        assertEquals("12,500", FormatUtils.formatTrDecimal(12.5, 3, true));
        assertEquals("12,5", FormatUtils.formatTrDecimal(12.5, 3, false));
    }

    @Test
    public void parsesTurkishNumbersAndFallsBackToZero() {
        assertEquals(1234.5, FormatUtils.parseTrNumber("1.234,5"), 0);
        assertEquals(12.5, FormatUtils.parseTrNumber("12,5abc"), 0);
        assertEquals(0, FormatUtils.parseTrNumber("abc"), 0);
    }

    @Test
    public void checksEmailsAndHashes() {
        assertTrue(FormatUtils.isValidEmail("a@b.co"));
        assertFalse(FormatUtils.isValidEmail("a@"));
        assertFalse(FormatUtils.isValidEmail(null));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", FormatUtils.md5Hex("abc"));
    }
}
