/*
 * Round-trips a chat message through its wire form. toString's JSON is read at the top level by
 * MqttReplayEntity.parse, which gets from, to, mode and a numeric timestamp. MqttChatEntity.Parse
 * keeps from, to and the timestamp as a string, and returns the other fields as a JSON string in
 * its message. A second pass checks a text message sent with no image path.
 */
package com.cn.welraria.greendao;

import static org.junit.Assert.assertEquals;

import com.cn.welraria.entity.MqttReplayEntity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chat message as ChatActivity publishes it, read back as MqttCallbackHandler reads it. */
@RunWith(RobolectricTestRunner.class)
public class MqttChatEntityTest {

	@Test
	public void publishedMessageReadsBackOnTheOtherSide() throws Exception {
		MqttChatEntity sent = new MqttChatEntity();
		sent.setFrom("a1");
		sent.setTo("b2");
		sent.setMessage("aGVsbG8=");
		sent.setMode(2);
		sent.setPlatform("android");
		sent.setSessionid("a1b27");
		sent.setGossip("the gossip");
		sent.setGossipid(7);
		sent.setImagepath("/sdcard/welraria/camera/osc_1.jpg");
		sent.setTimestamp("1700000000");
		sent.setChattype(1);
		String payload = sent.toString();

		MqttReplayEntity outer = MqttReplayEntity.parse(new JSONObject(payload));
		assertEquals("a1", outer.getFrom());
		assertEquals("b2", outer.getTo());
		assertEquals(2, outer.getMode());
		// The timestamp is set as the string "1700000000" but read back here as a long.
		assertEquals(1700000000L, outer.getTimestamp());

		MqttChatEntity recv = MqttChatEntity.Parse(payload);
		assertEquals("a1", recv.getFrom());
		assertEquals("b2", recv.getTo());
		assertEquals("1700000000", recv.getTimestamp());
		// After Parse, the message is the nested JSON rather than the text that was sent.
		JSONObject inner = new JSONObject(recv.getMessage());
		assertEquals("aGVsbG8=", inner.optString("message", ""));
		assertEquals("a1b27", inner.optString("sessionid", ""));
		assertEquals("the gossip", inner.optString("gossip", ""));
		assertEquals(7, inner.optLong("gossipid", 0));
		assertEquals(1, inner.optInt("chattype", 0));
		assertEquals("/sdcard/welraria/camera/osc_1.jpg", inner.optString("imagepath", ""));

		// a text message has no image path
		sent.setChattype(0);
		sent.setImagepath(null);
		inner = new JSONObject(MqttChatEntity.Parse(sent.toString()).getMessage());
		assertEquals(0, inner.optInt("chattype", 0));
		// optString gives "" only when the imagepath key is absent or holds an empty string.
		assertEquals("", inner.optString("imagepath", ""));
	}
}
