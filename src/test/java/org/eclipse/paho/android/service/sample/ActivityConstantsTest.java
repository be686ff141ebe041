package org.eclipse.paho.android.service.sample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.welraria.TestHost;
import com.cn.welraria.comm.User;
import com.valdeno.common.ControlApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's MQTT connection, made and made again through ActivityConstants. */
@RunWith(RobolectricTestRunner.class)
public class ActivityConstantsTest {

	@Test
	public void reconnectsWhenTheBrokerIsBack() throws Exception {
		ControlApp app = ControlApp.getApplication();
		User user = new User();
		user.setUser_code("u1");
		app.setUser(user);
		TestHost.up();
		assertTrue(ActivityConstants.getIntentAndConnet(ActivityConstants.getConnectPropert(app), app));
		TestHost.waitFor("connected", () -> ActivityConstants.isMqttConnect());

		TestHost.stopBroker();
		TestHost.waitFor("disconnected", () -> !ActivityConstants.isMqttConnect());
		assertFalse(ActivityConstants.reconnect(app));

		TestHost.up();
		assertTrue(ActivityConstants.fiveReconnect(app));
	}
}
