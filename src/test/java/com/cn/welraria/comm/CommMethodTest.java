/*
 * Checks CommMethod's display strings with the default time zone shifted so that local time is
 * between noon and one o'clock. It covers friendly_time's relative labels, friendly_time2's
 * time-of-day labels and getDistanceByGIS's metre or kilometre text between two comma-separated
 * GIS strings. The @Before hook replaces the default zone and the @After hook puts the saved one
 * back. The `at` helper reads Calendar in the replaced zone, so its results depend on the hook
 * having run first.
 */
package com.cn.welraria.comm;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

/** Times and distances as the lists show them. */
@RunWith(RobolectricTestRunner.class)
public class CommMethodTest {

	private static final long HOUR = 3600000;
	private final Context context = RuntimeEnvironment.getApplication();
	private final TimeZone zone = TimeZone.getDefault();
	private long now;

	/** A time zone where it is now between 12:00 and 13:00, so "today" reaches hours back. */
	@Before
	public void noonHere() {
		long ms = System.currentTimeMillis();
		// ms % (24 * HOUR) / HOUR * HOUR keeps only the whole UTC hours since midnight, and the
		// offset is 12 hours minus that. For example, at 15:40 UTC the offset is -3 hours, so
		// local time is 12:40. This leaves at least twelve hours of today behind now, which the
		// "3小时前" case needs.
		TimeZone.setDefault(new SimpleTimeZone((int) (12 * HOUR - ms % (24 * HOUR) / HOUR * HOUR), "noon"));
		// friendly_time and friendly_time2 take seconds, not milliseconds.
		now = ms / 1000;
	}

	@After
	public void restoreZone() {
		TimeZone.setDefault(zone);
	}

	/** Seconds of the given time of day, daysBack calendar days ago. */
	private static long at(int daysBack, int hour, int minute) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -daysBack);
		day.set(Calendar.HOUR_OF_DAY, hour);
		day.set(Calendar.MINUTE, minute);
		return day.getTimeInMillis() / 1000;
	}

	@Test
	public void friendlyTimeCountsMinutesAndHoursTodayThenCalendarDays() {
		assertEquals("5分钟前", CommMethod.friendly_time(context, now - 5 * 60));
		assertEquals("3小时前", CommMethod.friendly_time(context, now - 3 * 3600));
		assertEquals("昨天", CommMethod.friendly_time(context, at(1, 23, 59)));
		assertEquals("前天", CommMethod.friendly_time(context, at(2, 0, 0)));
		assertEquals("6天前", CommMethod.friendly_time(context, at(6, 12, 0)));
		// Seven days back is past the "N天前" range, so the label becomes a yyyy-MM-dd date,
		// formatted in the same shifted zone.
		long old = at(7, 9, 5);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old * 1000), CommMethod.friendly_time(context, old));
	}

	@Test
	public void friendlyTime2ShowsTheTimeOfDay() {
		assertEquals("09:05", CommMethod.friendly_time2(context, at(0, 9, 5)));
		assertEquals("昨天 23:59", CommMethod.friendly_time2(context, at(1, 23, 59)));
		long old = at(2, 9, 5);
		assertEquals(new SimpleDateFormat("MM-dd").format(old * 1000) + " 09:05", CommMethod.friendly_time2(context, old));
	}

	@Test
	public void distanceBetweenGisStrings() {
		// Only the first two fields are coordinates; a 0.003 degree move in latitude gives the 332
		// metre case below. Any string that is null, empty, a single field or non-numeric yields
		// "".
		String here = "22.551695,113.924653,null,44,null,null,null,1414678755873";
		assertEquals("332米", CommMethod.getDistanceByGIS(here, "22.554695,113.924653,,,,,,"));
		// Distances of a kilometre or more switch to 公里 with one decimal place.
		assertEquals("93.2公里", CommMethod.getDistanceByGIS(here, "23.129163,113.264435,0,,,,0,0"));
		assertEquals("", CommMethod.getDistanceByGIS(here, null));
		assertEquals("", CommMethod.getDistanceByGIS("", here));
		assertEquals("", CommMethod.getDistanceByGIS(here, "22.55"));
		assertEquals("", CommMethod.getDistanceByGIS("lat,lng,,,,,,", here));
	}
}
