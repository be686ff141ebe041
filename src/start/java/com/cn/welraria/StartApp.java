/*
 * Runs the app end to end under Robolectric. TestHost.up starts the API server and MQTT broker; a
 * "neighbour" session posts the GOSSIP texts near one point, and TestHost.setFix puts the device
 * there. Welcome is launched and the main looper idled until it starts its next activity; that
 * intent builds Main2. Once the nearby tab's adapter has rows, the decor view is laid out at
 * screen size, its visible texts printed and a PNG screenshot written.
 */
package com.cn.welraria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.user.Welcome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start command (mvn -Pstart test): the API stand-in and the broker at the settings'
 * addresses, a few gossip near the default location from a neighbour, the device's fix there,
 * then the launcher screen followed to Main2, whose texts it prints and whose screenshot it writes to target/main2.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	private static final String[] GOSSIP = { "昨晚海边有人在放音乐，还有谁听到了？",
			"街角那家面馆明天重新开张。", "地铁出口附近有人丢了一把蓝色的雨伞。" };

	@Test
	public void start() throws Exception {
		TestHost.up();
		System.out.println("== API stand-in at " + System.getProperty("welraria.api") + ", MQTT broker at "
				+ System.getProperty("welraria.mqtt") + ":1883");
		String neighbour = TestHost.session("neighbour");
		for (int i = 0; i < GOSSIP.length; i++) {
			// The digit i is appended to both latitude and longitude, so the three posts sit at
			// slightly different points close to the device's fix; the last field is the current
			// time.
			TestHost.post(neighbour, "/post/gossip/nearby", "content=" + URLEncoder.encode(GOSSIP[i], "UTF-8")
					+ "&gis=22.5517" + i + ",113.9246" + i + ",0,,,,0," + System.currentTimeMillis());
		}
		System.out.println("== " + GOSSIP.length + " gossip posted near 22.551695,113.924653 by a neighbour");

		TestHost.setFix(22.551695, 113.924653);
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// A one-element array, because the lambda can only capture effectively final locals but
		// must hand out the intent it finds.
		Intent[] next = new Intent[1];
		TestHost.waitFor("Welcome to open Main2", () -> {
			// Each poll advances the main looper one second, giving the location client one report
			// per poll.
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the location client reports every second
			return (next[0] = shadowOf(welcome).getNextStartedActivity()) != null;
		});
		System.out.println("== Welcome signed in, posted the device's location and opened "
				+ next[0].getComponent().getShortClassName());
		Main2 main = Robolectric.buildActivity(Main2.class, next[0]).setup().get();
		View decor = main.getWindow().getDecorView();
		// The nearby tab's activity, looked up by its tab id.
		GossipNearby nearby = (GossipNearby) main.getLocalActivityManager().getActivity("nearby");
		TestHost.waitFor("the nearby rows", () -> nearby.msgAdapter.getCount() > 0);
		// Without an explicit measure and layout the decor view would keep zero size, and
		// createBitmap below rejects a zero width or height.
		layout(decor);

		TabHost tabs = main.findViewById(R.id.tabhost);
		System.out.println("== Main2's screen, tab " + tabs.getCurrentTabTag() + ", its texts:");
		print(decor);
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		File png = new File("target/main2.png");
		// try-with-resources closes the file even if compress throws.
		try (OutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screenshot: " + png.getAbsolutePath());
	}

	private static void layout(View decor) {
		DisplayMetrics screen = decor.getResources().getDisplayMetrics();
		// With the xhdpi qualifier the density is 2, so the 360x640dp screen measures 720x1280
		// pixels.
		decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, screen.widthPixels, screen.heightPixels);
	}

	/** The texts of the TextViews on screen, in the order of the view tree. */
	private static void print(View view) {
		// Hidden views and views entirely off screen are skipped along with all their children.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("   " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
