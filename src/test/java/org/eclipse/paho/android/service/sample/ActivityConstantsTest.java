package org.eclipse.paho.android.service.sample;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cn.welraria.comm.User;
import com.valdeno.common.ControlApp;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.util.Properties;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The app's MQTT connection, made and made again through ActivityConstants. */
@RunWith(RobolectricTestRunner.class)
public class ActivityConstantsTest {

	private Server broker;

	@Before
	public void startBroker() throws Exception {
		Properties props = new Properties();
		props.setProperty("host", System.getProperty("welraria.mqtt", "127.0.0.1"));
		props.setProperty("port", "1883");
		props.setProperty("allow_anonymous", "true");
		props.setProperty("persistence_enabled", "false");
		broker = new Server();
		broker.startServer(new MemoryConfig(props));
	}

	@After
	public void stopBroker() {
		broker.stopServer();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void reconnectsWhenTheBrokerIsBack() throws Exception {
		ControlApp app = ControlApp.getApplication();
		User user = new User();
		user.setUser_code("u1");
		app.setUser(user);
		assertTrue(ActivityConstants.getIntentAndConnet(ActivityConstants.getConnectPropert(app), app));
		waitFor(() -> ActivityConstants.isMqttConnect());

		broker.stopServer();
		waitFor(() -> !ActivityConstants.isMqttConnect());
		assertFalse(ActivityConstants.reconnect(app));

		startBroker();
		assertTrue(ActivityConstants.fiveReconnect(app));
	}
}
