/*
 * Tests LocationSvc and the Welcome screen's location step under Robolectric: fixes are fed in
 * through TestHost.setFix and delivered by advancing the main looper. The app's own location is
 * read from CommValue.getCurGis, and the server's view of it from a landmark gossip's distance.
 * The long test counts fixes by clock time, one every ten seconds after the first, to reach fixes
 * 61 and 122; each of those publishes the next line of the raw resource as a gossip.
 */
package com.cn.welraria.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import com.baidu.location.BDLocation;
import com.beltedex.welraria.R;
import com.cn.welraria.Main2;
import com.cn.welraria.TestHost;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.user.Welcome;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The location service and the welcome screen's location, run on the device's fixes. */
@RunWith(RobolectricTestRunner.class)
public class LocationJobsTest {

	@Test
	public void locationServicePostsEachFixAndPublishesEvery61st() throws Exception {
		TestHost.up();
		// The cookie is then used to post the landmark as this user.
		String walker = TestHost.signInCookie("walker");
		// The landmark sits at 39.97,116.35, and its distance tells which fix the server last
		// received.
		int landmark = TestHost.postGossip(walker, "a landmark", "39.97,116.35,0,,,,0,1414678755");
		TestHost.setFix(39.966, 116.346);
		// Main2 connects MQTT and starts the service; the service is then built from that start
		// intent.
		Robolectric.buildActivity(Main2.class).setup();
		TestHost.waitForMqtt();
		ServiceController<LocationSvc> running = Robolectric.buildService(LocationSvc.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		LocationSvc service = running.get();
		// Running the queued main-thread work delivers the first fix.
		shadowOf(Looper.getMainLooper()).idle(); // fix 1
		assertTrue(CommValue.getCurGis().startsWith("39.966,116.346,"));
		// The distance is 560 for the first fix, and 0 once the fix is the landmark itself.
		TestHost.waitFor("the server to know the fix", () -> distance(landmark) == 560);

		// fixes of types 63 and 68 neither become the location nor count
		service.onReceiveLocation(bdLocation(63));
		// These fixes go straight to the service at 10,10, far from the others, so a wrongly
		// accepted one would show in the location.
		service.onReceiveLocation(bdLocation(68));
		assertTrue(CommValue.getCurGis().startsWith("39.966,116.346,"));

		TestHost.setFix(39.97, 116.35);
		// At one fix every ten seconds, 590 seconds deliver fixes 2 to 60, all at the landmark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(590)); // fixes 2 to 60
		assertTrue(CommValue.getCurGis().startsWith("39.97,116.35,"));
		TestHost.waitFor("the server to know the new fix", () -> distance(landmark) == 0);
		Thread.sleep(500);
		// The landmark is still the user's only gossip, so 60 fixes published nothing; the pause
		// gives a stray publish time to arrive.
		assertEquals(1, TestHost.mine().length());

		BufferedReader lines = new BufferedReader(new InputStreamReader(
				service.getResources().openRawResource(R.raw.randow), "UTF-8"));
		for (int rows : new int[] { 2, 3 }) {
			// Ten more seconds reach fix 61; a further 610 seconds, which is 61 fixes, reach fix
			// 122.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(rows == 2 ? 10 : 610)); // fix 61, fix 122
			TestHost.waitFor("a line published", () -> TestHost.mine().length() == rows);
			// The newest gossip comes first in the user's list.
			JSONObject gossip = TestHost.mine().getJSONObject(0);
			assertEquals(lines.readLine(), gossip.getString("content"));
			String[] at = gossip.getString("location_gis").split(",");
			double latitude = Double.parseDouble(at[0]), longitude = Double.parseDouble(at[1]);
			// The location is not required to match the fix, only to fall within latitude 21 to 47
			// and longitude 80 to 130.
			assertTrue(latitude >= 21 && latitude < 47 && longitude >= 80 && longitude < 130);
		}

		// once the service is stopped, no more fixes reach it
		running.destroy();
		// A far fix after destroy must leave the stored location as it was.
		TestHost.setFix(12.5, 34.5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertTrue(CommValue.getCurGis().startsWith("39.97,116.35,"));
	}

	@Test
	public void withoutAnMqttClientTheLocationServiceStops() throws Exception {
		TestHost.up();
		TestHost.signIn("offline");
		TestHost.setFix(12.5, 34.5);
		String before = CommValue.getCurGis();
		// With no MQTT client the service stops at once, so the fix never becomes the location.
		Robolectric.buildService(LocationSvc.class).create();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(before, CommValue.getCurGis());

		// a client that comes later finds the service stopped
		TestHost.connectMqtt();
		// Thirty seconds would be three fixes if the service were still running.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals(before, CommValue.getCurGis());
	}

	@Test
	public void welcomePostsTheFirstGoodFixAfterSigningIn() throws Exception {
		TestHost.up();
		String newcomer = TestHost.signInCookie("newcomer");
		int landmark = TestHost.postGossip(newcomer, "a landmark", "39.97,116.35,0,,,,0,1414678755");
		TestHost.setFix(39.966, 116.346);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		TestHost.settle(1000); // the update check lets the user in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first good fix reaches the server before the screen moves on to Main2.
		TestHost.waitFor("the gis posted", () -> distance(landmark) == 560);
		TestHost.waitFor("the main screen", () -> welcome.isFinishing());
		assertEquals(Main2.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void welcomeGivesUpAfter15TriesWithoutAFix() throws Exception {
		TestHost.up();
		TestHost.signIn("indoors");
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		TestHost.settle(1000);
		// After 15 seconds there is no toast yet; one second later the failure toast appears and
		// the yingdaodingwei view is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertNull(ShadowToast.getLatestToast());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(welcome.getString(R.string.dingweishibai), TestHost.toast());
		assertEquals(View.VISIBLE, welcome.findViewById(R.id.yingdaodingwei).getVisibility());
	}

	/** A fix of the given type far from the others, made as the location stand-in makes its own. */
	private static BDLocation bdLocation(int type) {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(10);
		fix.setLongitude(10);
		// BDLocation's (int, Location) constructor is called by reflection.
		return ReflectionHelpers.callConstructor(BDLocation.class,
				ClassParameter.from(int.class, type), ClassParameter.from(Location.class, fix));
	}

	/** The gossip's distance from the user's last gis, as the server gives it. */
	private static long distance(int gossip) throws Exception {
		// Read from the gossip page that the server returns for that id.
		return TestHost.gossipPage(gossip).getJSONObject("gossip").getLong("distance");
	}
}
