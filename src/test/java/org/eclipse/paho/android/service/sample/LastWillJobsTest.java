/*
 * Types a message and topic into LastWill, picks QoS 2 and retained, taps the action bar's publish
 * item and checks that the screen finishes with RESULT_OK and an Intent holding message, topic,
 * qos and retained extras.
 */
package org.eclipse.paho.android.service.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.beltedex.welraria.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The last-will screen hands what the user set back to the screen that started it. */
@RunWith(RobolectricTestRunner.class)
public class LastWillJobsTest {

	@Test
	public void publishReturnsTheTypedWill() {
		LastWill screen = Robolectric.buildActivity(LastWill.class).setup().get();
		((EditText) screen.findViewById(R.id.lastWill)).setText("gone away");
		((EditText) screen.findViewById(R.id.lastWillTopic)).setText("status/me");
		screen.findViewById(R.id.qos2).performClick();
		screen.findViewById(R.id.retained).performClick();
		// the action bar shows the menu from the next frame: tap its publish item
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The publish item belongs to the action bar, outside the activity's content, so it is
		// found through the decor view.
		screen.getWindow().getDecorView().findViewById(R.id.publish).performClick();

		assertTrue(screen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent will = shadowOf(screen).getResultIntent();
		assertEquals("gone away", will.getStringExtra("message"));
		assertEquals("status/me", will.getStringExtra("topic"));
		// A default of -1 makes a missing qos extra fail the check instead of passing as 0.
		assertEquals(2, will.getIntExtra("qos", -1));
		assertTrue(will.getBooleanExtra("retained", false));
	}
}
