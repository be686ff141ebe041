/*
 * Checks three pieces of the app under Robolectric: the numbered popup registry of a Feedback
 * screen, the activity stack Route keeps so that back() can start a finished caller again, and the
 * replies MHttpPost and MHttpGet hand to an MDoit callback. Each route test first puts an empty
 * list into Route's static mActivityStack by reflection, because that list outlives every activity
 * and every test. The HTTP test sets TestHost.up() to report version 9.9, reads the download url
 * from the update check reply and then points the same request objects at failing addresses.
 * Replies are awaited through the Caller helper, which polls its reply list instead of sleeping.
 */
package com.valdeno.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import com.beltedex.welraria.R;
import com.cn.welraria.TestHost;
import com.cn.welraria.chat.BaseChat;
import com.cn.welraria.chat.ChatActivity;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.pub.Feedback;
import com.cn.welraria.user.Signin;
import com.solratro.ExitPopupWindow;
import com.solratro.ExitPopupWindowGroup;
import com.valdeno.common.utils.MHttpGet;
import com.valdeno.common.utils.MHttpPost;
import com.valdeno.common.utils.Route;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** The popup registry of ControlActivity, Route's activity stack, MHttpGet and MHttpPost. */
@RunWith(RobolectricTestRunner.class)
public class ControlJobsTest {

	@Test
	public void exitPopupReportsItsButtonsAndTheRegistryClosesThem() {
		// setup() runs the activity through create, start and resume, so popups can be shown on
		// its window right away.
		ActivityController<Feedback> screen = Robolectric.buildActivity(Feedback.class).setup();
		Feedback host = screen.get();
		List<String> clicks = new ArrayList<>();
		// Records each button press as "id:position", so OK on popup 1 gives "1:0" and Cancel on
		// popup 2 gives "2:1".
		PopupWindowBase.ButtonListener listener = (id, position) -> clicks.add(id + ":" + position);

		ExitPopupWindow plain = new ExitPopupWindow(host, "退出？", listener);
		// asked before any show, as a back-press check may ask
		assertFalse(plain.isShowing());
		// The group variant, built on a ControlActivityGroup and given a null listener, must also
		// answer false before it is shown.
		assertFalse(new ExitPopupWindowGroup(Robolectric.buildActivity(ControlActivityGroup.class).setup().get(), "退出？", null).isShowing());
		host.openPopupWindow(1, plain);
		assertTrue(plain.isShowing());
		assertEquals("退出？", text(plain, R.id.contenttext));
		// With only a message, the buttons take the R.string.submit and R.string.cancel labels;
		// the five-argument constructor replaces both.
		assertEquals(host.getString(R.string.submit), text(plain, R.id.BtnOK));
		assertEquals(host.getString(R.string.cancel), text(plain, R.id.BtnCancel));
		ExitPopupWindow worded = new ExitPopupWindow(host, "离开？", "走", "留", listener);
		host.openPopupWindow(2, worded);
		assertEquals("走", text(worded, R.id.BtnOK));
		assertEquals("留", text(worded, R.id.BtnCancel));

		// Either button closes its popup and drops it from the registry, which is why
		// getPopupWindows() with no ids then returns null.
		plain.getPopupWindow().getContentView().findViewById(R.id.BtnOK).performClick();
		worded.getPopupWindow().getContentView().findViewById(R.id.BtnCancel).performClick();
		assertEquals(Arrays.asList("1:0", "2:1"), clicks);
		assertFalse(plain.isShowing() || worded.isShowing());
		assertNull(host.getPopupWindows());

		// One spare slot so that open[id] matches the popup id; slot 0 stays null.
		ExitPopupWindow[] open = new ExitPopupWindow[4];
		for (int id = 1; id <= 3; id++) {
			open[id] = new ExitPopupWindow(host, "#" + id, listener);
			host.openPopupWindow(id, open[id]);
		}
		// getPopupWindows(ids) answers in the order of the ids asked for.
		assertEquals(Arrays.asList(open[1], open[2], open[3]), host.getPopupWindows(1, 2, 3));
		host.closePopupWindow(1);
		assertFalse(open[1].isShowing());
		// Closes every registered popup except id 3; the closed ids then read back as null.
		host.closePopupExceptSome(3);
		assertFalse(open[2].isShowing());
		assertTrue(open[3].isShowing());
		assertEquals(Arrays.asList(null, null, open[3]), host.getPopupWindows(1, 2, 3));

		// Finishing and destroying the activity closes the last popup without a click, so the
		// listener still holds only the two earlier presses.
		host.finish();
		screen.pause().stop().destroy();
		assertFalse(open[3].isShowing());
		assertNull(host.getPopupWindows(3));
		assertEquals(2, clicks.size());
	}

	/**
	 * Reads the text of a TextView inside the popup's content view; a view id that is not a
	 * TextView throws ClassCastException here.
	 */
	private static String text(PopupWindowBase<?> popup, int id) {
		return ((TextView) popup.getPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	@Test
	public void routeRecordsCallersAndStartsAFinishedOneAgainOnBack() {
		ReflectionHelpers.setStaticField(Route.class, "mActivityStack", new LinkedList<>());
		// the caller is recorded; back after it finished starts it again
		Feedback f = Robolectric.buildActivity(Feedback.class).setup().get();
		f.startActivity(new Intent(f, BaseChat.class));
		// Robolectric only records the started Intent, so BaseChat is built from it by hand so
		// that its extras reach BaseChat.
		BaseChat b = Robolectric.buildActivity(BaseChat.class, shadowOf(f).getNextStartedActivity()).setup().get();
		f.finish();
		b.back();
		assertEquals(Feedback.class.getName(), shadowOf(b).getNextStartedActivity().getComponent().getClassName());

		// a caller that asks not to be recorded is not started again
		f = Robolectric.buildActivity(Feedback.class).setup().get();
		// The extra marks Feedback as not to be recorded, so back() after Feedback finishes must
		// start nothing.
		f.startActivity(new Intent(f, BaseChat.class).putExtra(Route.ACTION_DO_NOT_RECORD_ME, true));
		b = Robolectric.buildActivity(BaseChat.class, shadowOf(f).getNextStartedActivity()).setup().get();
		f.finish();
		b.back();
		assertNull(shadowOf(b).getNextStartedActivity());

		// [Feedback, BaseChat, ChatActivity]: starting BaseChat drops it and ChatActivity
		f = Robolectric.buildActivity(Feedback.class).setup().get();
		f.startActivity(new Intent(f, BaseChat.class));
		// Built without Feedback's Intent, so the stack is filled only by the startActivity calls
		// in this scenario.
		ActivityController<BaseChat> bc = Robolectric.buildActivity(BaseChat.class).setup();
		bc.get().startActivity(new Intent(bc.get(), ChatActivity.class));
		ChatActivity c = Robolectric.buildActivity(ChatActivity.class).setup().get();
		c.startActivity(new Intent(c, Signin.class));
		c.startActivity(new Intent(c, BaseChat.class));
		f.finish();

		// the stack goes through a saved state, as when the process is rebuilt
		Bundle saved = new Bundle();
		bc.saveInstanceState(saved);
		// Marshalling the bundle through a Parcel keeps only what survives being written out, as
		// it must when the process is rebuilt.
		Parcel parcel = Parcel.obtain();
		parcel.writeBundle(saved);
		parcel.setDataPosition(0);
		saved = parcel.readBundle(RuntimeEnvironment.getApplication().getClassLoader());
		parcel.recycle();
		// With the static stack emptied again, only the saved bundle can tell the restored
		// BaseChat that Feedback called it.
		ReflectionHelpers.setStaticField(Route.class, "mActivityStack", new LinkedList<>());
		BaseChat restored = Robolectric.buildActivity(BaseChat.class).setup(saved).get();
		restored.back();
		assertEquals(Feedback.class.getName(), shadowOf(restored).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void routeStartsAFinishedGroupAgainOnlyOnce() {
		ReflectionHelpers.setStaticField(Route.class, "mActivityStack", new LinkedList<>());
		ControlActivityGroup g = Robolectric.buildActivity(ControlActivityGroup.class).setup().get();
		g.startActivity(new Intent(g, Feedback.class));
		Feedback f = Robolectric.buildActivity(Feedback.class, shadowOf(g).getNextStartedActivity()).setup().get();
		g.finish();
		f.back();
		g = Robolectric.buildActivity(ControlActivityGroup.class, shadowOf(f).getNextStartedActivity()).setup().get();
		g.back();
		assertNull(shadowOf(g).getNextStartedActivity());
	}

	/** The caller of MHttpGet and MHttpPost: it keeps what reaches Doit. */
	static class Caller extends ContextWrapper implements MDoit {
		final List<String> replies = new ArrayList<>();

		Caller() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void Doit(String ReturnConnection, int status) {
			// Each reply is kept as "status body"; the asserts expect 0 for a delivered reply and
			// 1 for a failure.
			replies.add(status + " " + ReturnConnection);
		}

		String next(MHttpPost post) throws Exception {
			post.start();
			return await();
		}

		String await() throws Exception {
			// The count is taken on entry, so only a reply added after that point ends the wait,
			// and the first such reply is returned.
			int before = replies.size();
			TestHost.waitFor("Doit", () -> replies.size() > before);
			return replies.get(before);
		}
	}

	@Test
	public void httpGetAndPostHandTheirRepliesToDoit() throws Exception {
		TestHost.up().setLatestVersion("9.9", false);
		Caller caller = new Caller();
		MHttpPost check = new MHttpPost(caller);
		check.Seturl(Constants.CHECKUPDATE_URL);
		Map<String, String> form = new HashMap<>();
		form.put("platform", "android");
		form.put("version", "1.0");
		check.SetMap(form);
		String reply = caller.next(check);
		assertTrue(reply, reply.startsWith("0 {"));
		// substring(2) strips the "0 " status prefix, leaving the JSON body.
		String download = new JSONObject(reply.substring(2)).getJSONObject("result").getString("url");

		MHttpGet get = new MHttpGet(caller);
		get.Seturl(download);
		get.start();
		assertTrue(caller.await().startsWith("0 welraria 9.9 package"));

		// a reply that is no JSON, an unknown path, a closed port
		MHttpPost post = new MHttpPost(caller);
		post.Seturl(download);
		// POSTing to the download url gets a body that is not JSON, which is reported as status 1
		// with the busy text.
		assertEquals("1 网络繁忙，请稍候再试", caller.next(post));
		post = new MHttpPost(caller);
		post.Seturl(ControlApp.getApplication().url + "/api_m1/nothing");
		// An unknown path gives status 1 with the HTTP code 404 appended to the text.
		assertEquals("1 网络异常404", caller.next(post));
		String host = URI.create(ControlApp.getApplication().url).getHost();
		int closed;
		// Port 0 lets the system pick a free port; the socket closes when the try block ends, so
		// connections there are refused.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName(host))) {
			closed = socket.getLocalPort();
		}
		// started again there, each reports the failure, not its last reply
		check.Seturl("http://" + host + ":" + closed + "/");
		// With no HTTP response, the POST appends 0 where the 404 case appended the code.
		assertEquals("1 网络异常0", caller.next(check));
		get.Seturl("http://" + host + ":" + closed + "/");
		get.start();
		// The GET failure text carries no code at all.
		assertEquals("1 网络异常", caller.await());
	}
}
