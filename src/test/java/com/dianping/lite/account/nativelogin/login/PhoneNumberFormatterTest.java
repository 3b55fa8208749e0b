/*
 * Checks that the formatter groups a national number by its country code, with spaces between
 * groups, and that input with stray separators is first reduced to its digits.
 */
package com.dianping.lite.account.nativelogin.login;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhoneNumberFormatterTest {

    @Test
    public void formatsEachCountryByItsGroups() {
        assertEquals("138 1234 5678", PhoneNumberFormatter.format("86", "13812345678"));
        assertEquals("9123 4567", PhoneNumberFormatter.format("852", "91234567"));
        assertEquals("415 555 1234", PhoneNumberFormatter.format("1", "4155551234"));
        // A code with no grouping here leaves the digits as given.
        assertEquals("12345", PhoneNumberFormatter.format("44", "12345"));
    }

    @Test
    public void reformatsTypedTextAndLeavesLongNumbersUnspaced() {
        assertEquals("138 12", PhoneNumberFormatter.format("86", " 138-12"));
        assertEquals("13812345", PhoneNumberFormatter.normalize("138 1234 5"));
        // Twelve digits are more than the 86 grouping holds, so they come back with no spaces.
        assertEquals("138123456789", PhoneNumberFormatter.format("86", "138123456789"));
    }
}
