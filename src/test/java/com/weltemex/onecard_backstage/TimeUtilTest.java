/*
 * Checks TimeUtil.getLastTime around today's midnight: from midnight on it prints "今天HH:mm", in
 * the day before it prints "昨天", earlier this year it prints "MM月dd日 " with a trailing space, and
 * in earlier years it prints only the year.
 */
package com.weltemex.onecard_backstage;

import static org.junit.Assert.assertEquals;

import com.weltemex.onecard_backstage.util.TimeUtil;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilTest {

	private static final long DAY = 24 * 60 * 60 * 1000L;

	@Test
	public void branchesAndBoundaries() {
		long midnight = TimeUtil.calculateTodayZeroTime();
		assertEquals("今天00:00", TimeUtil.getLastTime(midnight));
		assertEquals("今天00:01", TimeUtil.getLastTime(midnight + 60 * 1000));
		// One millisecond before midnight and a full day before midnight are both still "昨天".
		assertEquals("昨天", TimeUtil.getLastTime(midnight - 1));
		assertEquals("昨天", TimeUtil.getLastTime(midnight - DAY));
		Calendar newYear = Calendar.getInstance();
		newYear.setTimeInMillis(midnight);
		newYear.set(Calendar.DAY_OF_YEAR, 1);
		// Half a day before January 1 falls in the previous year.
		long lastYearsEve = newYear.getTimeInMillis() - DAY / 2;
		// Both checks are skipped when January 1 is so recent that the time would still count as
		// yesterday or today.
		if (newYear.getTimeInMillis() < midnight - DAY) {
			assertEquals("01月01日 ", TimeUtil.getLastTime(newYear.getTimeInMillis()));
		}
		if (lastYearsEve < midnight - DAY) {
			assertEquals(String.valueOf(newYear.get(Calendar.YEAR) - 1), TimeUtil.getLastTime(lastYearsEve));
		}
		// A fixed instant in an earlier year prints only that year.
		assertEquals("2023", TimeUtil.getLastTime(1700000000000L));
	}
}
