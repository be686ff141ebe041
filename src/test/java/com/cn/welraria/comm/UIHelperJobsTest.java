/*
 * Drives UIHelper's navigation, share, toast, market, big-image and quit helpers from a Feedback
 * screen, then checks the intents, toasts and dialogs they leave behind. It also checks that
 * BaseChat.toChat opens a ChatActivity that finishes at once with a limit toast. Robolectric
 * queues each activity's started intents, and every read pops one. So each helper call is followed
 * by exactly one read, in order, or later assertions see the wrong intent. TestHost.toast gives
 * the latest toast's text.
 */
package com.cn.welraria.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Process;
import android.widget.ImageView;
import android.widget.Toast;

import com.beltedex.welraria.R;
import com.cn.welraria.TestHost;
import com.cn.welraria.chat.BaseChat;
import com.cn.welraria.chat.ChatActivity;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.map.MapGossip;
import com.cn.welraria.map.MapGossipTravel;
import com.cn.welraria.pub.Feedback;
import com.jj.drag.ChatBigImageShow;
import com.valdeno.common.ControlApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

/** UIHelper's calls that no screen makes yet, and BaseChat.toChat. */
@RunWith(RobolectricTestRunner.class)
public class UIHelperJobsTest {

	private static String started(Activity from) {
		// Pops the next started intent; with none queued, getComponent is called on null and the
		// test fails.
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void helpersOpenTheirScreensAndSendTheirText() {
		Activity from = Robolectric.buildActivity(Feedback.class).setup().get();
		UIHelper.toMap(from);
		assertEquals(MapGossipTravel.class.getName(), started(from));
		// toGossipMe and toMap both lead to the travel map screen.
		UIHelper.toGossipMe(from);
		assertEquals(MapGossipTravel.class.getName(), started(from));
		UIHelper.toGossipMap(from);
		assertEquals(MapGossip.class.getName(), started(from));
		UIHelper.showFeedback(from);
		assertEquals(Feedback.class.getName(), started(from));

		UIHelper.shareGossip(from, "附近有人吗");
		Intent share = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals("附近有人吗", share.getStringExtra(Intent.EXTRA_TEXT));
		UIHelper.showShare(from);
		share = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Only checks that showShare sends some non-empty text.
		assertFalse(share.getStringExtra(Intent.EXTRA_TEXT).isEmpty());

		UIHelper.myCenterToast(from, "中间", Toast.LENGTH_SHORT);
		assertEquals("中间", TestHost.toast());
		UIHelper.myTopToast(from, "顶部", Toast.LENGTH_SHORT);
		assertEquals("顶部", TestHost.toast());

		MqttChatEntity picture = new MqttChatEntity();
		// An 8x6 bitmap goes in as Base64 text, and the big-image screen must decode it. The
		// drawable's width of 8 proves the picture came through.
		picture.setMessage(ImageManipulation.bitmapToBase64(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
		UIHelper.toViewBigImage(from, picture);
		Intent big = shadowOf(from).getNextStartedActivity();
		assertEquals(ChatBigImageShow.class.getName(), big.getComponent().getClassName());
		ChatBigImageShow shown = Robolectric.buildActivity(ChatBigImageShow.class, big).setup().get();
		assertEquals(8, ((ImageView) shown.findViewById(R.id.iv_img)).getDrawable().getIntrinsicWidth());

		BaseChat chat = Robolectric.buildActivity(BaseChat.class).setup().get();
		chat.toChat();
		Intent open = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
		// Built from toChat's intent, ChatActivity finishes during setup and shows the limitchat
		// toast.
		assertTrue(Robolectric.buildActivity(ChatActivity.class, open).setup().get().isFinishing());
		assertEquals(chat.getString(R.string.limitchat), TestHost.toast());
	}

	@Test
	public void marketFallsBackToTheWebAddress() {
		Activity from = Robolectric.buildActivity(Feedback.class).setup().get();
		// The web form of the market link, which openAppInMarket is expected to fall back to.
		Intent web = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://market.android.com/details?id=" + from.getPackageName()));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		// Only a browser resolves the web intent. With checkActivities on, any start that no
		// activity resolves throws, so the market intent fails and the fallback runs.
		shadowOf(from.getPackageManager()).addResolveInfoForIntent(web, browser);
		shadowOf(from.getApplication()).checkActivities(true);
		try {
			UIHelper.openAppInMarket(from);
		} finally {
			// Turned off in finally so a failure here cannot leave other starts throwing.
			shadowOf(from.getApplication()).checkActivities(false);
		}
		assertEquals(web.getData(), shadowOf(from).getNextStartedActivity().getData());
		// The failed market start leaves nothing queued, so the web intent is the only one.
		assertNull(shadowOf(from).getNextStartedActivity());
	}

	@Test
	public void quitAsksBeforeClosingTheScreens() {
		Activity screen = Robolectric.buildActivity(Feedback.class).setup().get();
		// Registered with ControlApp so the quit action has a screen to close.
		ControlApp.getApplication().addActivity(screen);
		UIHelper.showQuit(screen);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.comfirequit), shadowOf(ask).getTitle().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling runs any work the button posted before finishing is checked.
		ShadowLooper.idleMainLooper();
		assertFalse(screen.isFinishing());

		UIHelper.showQuit(screen);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(screen.isFinishing());
		// Robolectric only records the kill
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
