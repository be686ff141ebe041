/*
 * Checks state that a fresh object has to read back from storage rather than from a field.
 * PreferencesCookieStore cookies are added, read and cleared through separate new instances.
 * ControlApp.getMapisViewed is false with nothing saved, and also false when the saved "today"
 * entry carries a date other than UIHelper.getDate().
 */
package com.cn.welraria.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.valdeno.common.ControlApp;

/** What the app keeps between runs: the session cookie and the map-of-the-day flag. */
@RunWith(RobolectricTestRunner.class)
public class PersistenceTest {

	private final ControlApp app = (ControlApp) RuntimeEnvironment.getApplication();

	@Test
	public void cookiesOutlastTheirStore() {
		BasicClientCookie cookie = new BasicClientCookie("session", "s1");
		cookie.setDomain("127.0.0.11");
		cookie.setPath("/");
		// The store that wrote the cookie is discarded, so the read below only passes if addCookie
		// persisted it.
		new PreferencesCookieStore(app).addCookie(cookie);

		List<Cookie> read = new PreferencesCookieStore(app).getCookies();
		assertEquals(1, read.size());
		assertEquals("session", read.get(0).getName());
		assertEquals("s1", read.get(0).getValue());

		new PreferencesCookieStore(app).clear();
		assertTrue(new PreferencesCookieStore(app).getCookies().isEmpty());
	}

	private void saveMapRead(String date, boolean read) {
		MapreadEntity entity = new MapreadEntity();
		entity.setDate(date);
		entity.setisReadMap(read);
		// Writes under the "today" key, the entry getMapisViewed is expected to read.
		ObjSerializationMapRead.saveObject(app, "today", entity);
	}

	@Test
	public void mapNotViewedWhenNothingSaved() {
		assertFalse(app.getMapisViewed());
	}

	@Test
	public void mapViewedWhenSavedToday() {
		saveMapRead(UIHelper.getDate(), true);
		assertTrue(app.getMapisViewed());
	}

	@Test
	public void mapNotViewedWhenSavedAnotherDay() {
		// The read flag is true, yet the date does not match today's, so the map must still count
		// as not viewed.
		saveMapRead("20141201", true);
		assertFalse(app.getMapisViewed());
	}
}
