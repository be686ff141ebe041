package com.cn.welraria;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.cn.welraria.chat.BaseChat;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.comm.User;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.map.MapGossipBase;
import com.cn.welraria.pub.BasePub;
import com.cn.welraria.user.ScModifyPasswd;
import com.cn.welraria.user.ScModifyPassword;
import com.cn.welraria.user.ScRegisterCode;
import com.cn.welraria.user.Signin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** Screens that are only bases of others and set no layout of their own. */
	private static final List<Class<?>> NO_LAYOUT = List.of(BaseChat.class, BasePub.class,
			MapGossipBase.class, ScModifyPasswd.class);

	/** Every Activity of the manifest opens with its callers' extras to resumed, its layout shown. */
	@Test
	public void everyScreenOpens() throws Exception {
		TestHost.up();
		User me = TestHost.signIn("opener");
		String neighbour = TestHost.session("neighbour");
		int gossipId = TestHost.postGossip(neighbour, "hello", "22.551695,113.924653,0,,,,0,1");

		// The extras as the callers build them: started from a screen, then taken back.
		Context app = RuntimeEnvironment.getApplication();
		// setupActivity brings BasePub to resumed; its shadow records each activity it starts,
		// which the loop below drains.
		BasePub from = Robolectric.setupActivity(BasePub.class);
		ReqMapSendTravelPubEntity place = new ReqMapSendTravelPubEntity();
		place.setLatitudeLongitude(22.55, 113.92);
		place.setLocation_name("");
		MqttChatEntity picture = new MqttChatEntity();
		picture.setMessage("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");
		Map<String, Intent> extras = new HashMap<>();
		from.toMsgDetail(gossipId, 0);
		UIHelper.toChat(from, me.getUser_code(), "0badc0de", gossipId, "hello");
		UIHelper.toGossipTravel(from, place);
		UIHelper.toGossipTravelPub(from, place);
		UIHelper.toViewBigImage(from, picture);
		// getNextStartedActivity returns null once the queue is empty; a later intent for the same
		// class replaces an earlier one in the map.
		for (Intent intent; (intent = shadowOf(from).getNextStartedActivity()) != null;) {
			extras.put(intent.getComponent().getClassName(), intent);
		}
		extras.put(GossipDetailBase.class.getName(), extras.get(GossipDetail.class.getName()));
		// These two screens get the "sn" extra directly because no caller is driven for them.
		extras.put(ScRegisterCode.class.getName(), new Intent().putExtra("sn", "13900000000"));
		extras.put(ScModifyPassword.class.getName(), new Intent().putExtra("sn", "13900000000"));

		for (ActivityInfo screen : app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_ACTIVITIES).activities) {
			// asSubclass throws if a manifest entry is not an Activity subclass.
			Class<? extends Activity> type = Class.forName(screen.name).asSubclass(Activity.class);
			if (type != Signin.class) {
				// Screens with no captured intent get an empty one.
				assertOpens(type, extras.getOrDefault(screen.name, new Intent()));
			}
		}
		// Signin's caller signs out first (a signed-in user passes it by)
		UIHelper.showLoginout(from);
		// Clicking the dialog's positive button signs out; idling the main looper runs the work
		// the click posted before the started intent is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpens(Signin.class, shadowOf(from).getNextStartedActivity());
	}

	/**
	 * The intent is copied and its class is set to type, so the captured component does not
	 * matter.
	 */
	private static void assertOpens(Class<? extends Activity> type, Intent intent) {
		Activity shown = Robolectric.buildActivity(type,
				new Intent(intent).setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = shown.findViewById(android.R.id.content);
		assertTrue(type.getName() + " resumed", shown.isResumed() && !shown.isFinishing());
		// && binds tighter than ||, so a NO_LAYOUT screen passes without any child check.
		assertTrue(type.getName() + " shows its layout", NO_LAYOUT.contains(type)
				|| content.getChildCount() > 0 && content.getChildAt(0).isShown());
	}
}
