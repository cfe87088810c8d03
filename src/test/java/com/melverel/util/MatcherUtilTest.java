package com.melverel.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * What MatcherUtil accepts and refuses and how it writes money, as the screens use it: the phone
 * checks of sign-up, password reset, invites, addresses, complaints and water orders; the coupon and
 * bill amounts; the password hash that the login and sign-up send; the months of a bill; the notice
 * ids of the calendar.
 */
public class MatcherUtilTest {

	@Test
	public void mobileNumbersOfTheMainlandOnly() {
		for (String ok : new String[] { "13800000000", "15912345678", "17012345678", "18600001111", "19912345678",
				" 13800000000 " }) {
			assertTrue(ok, MatcherUtil.isMobileNO(ok));
		}
		for (String bad : new String[] { "1380000000", "138000000001", "12345678901", "10086000000", "23800000000",
				"020-87654321", "+8613800000000", "138 0000 0000", "1380000000a", "", null }) {
			assertFalse(String.valueOf(bad), MatcherUtil.isMobileNO(bad));
		}
	}

	@Test
	public void moneyIsShownWithTwoDecimalsRoundedHalfUp() {
		// The coupon lists: "满" + rule + "减" + amount, from the server's text.
		assertEquals("满100.00减5.00", "满" + MatcherUtil.getTwoFroDouble("100") + "减" + MatcherUtil.getTwoFroDouble("5"));
		assertEquals("12.35", MatcherUtil.getTwoFroDouble("12.345"));
		assertEquals("0.50", MatcherUtil.getTwoFroDouble(" 0.5"));
		assertEquals("0.00", MatcherUtil.getTwoFroDouble(""));
		assertEquals("0.00", MatcherUtil.getTwoFroDouble(null));
		assertEquals("面议", MatcherUtil.getTwoFroDouble("面议"));
		// The bills: sums of doubles, without binary leftovers.
		assertEquals("0.30", MatcherUtil.ratioTransform2(0.1 + 0.2));
		assertEquals("1.01", MatcherUtil.ratioTransform2(1.005));
		assertEquals("1280.00", MatcherUtil.ratioTransform2(1280));
	}

	@Test
	public void passwordHashBillMonthsAndNoticeIds() {
		// What LoginActivity and RegisterActivity send instead of the typed password.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", MatcherUtil.getMD5("123456"));
		assertEquals(MatcherUtil.getMD5(""), MatcherUtil.getMD5(null));
		assertEquals("2016年05月", MatcherUtil.StringReplace("2016-05", "-", "年", "月"));
		assertEquals("2016年05月份", MatcherUtil.StringReplace("2016-05", "-", "年", "月份"));
		assertEquals("", MatcherUtil.StringReplace(null, "-", "年", "月"));
		// Only all-digit ids open a notice from the calendar.
		assertTrue(MatcherUtil.isNumeric("12"));
		assertFalse(MatcherUtil.isNumeric(""));
		assertFalse(MatcherUtil.isNumeric("-1"));
		assertFalse(MatcherUtil.isNumeric("n12"));
	}
}
