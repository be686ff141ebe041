/*
 * Holds a reply's gossip id and text, filled only by the static parse, which uses -1 and an empty
 * string when the keys are missing.
 */
package org.eclipse.paho.android.service.sample;

import org.json.JSONObject;

public class Replaymsg {

	private int gossipid;
	private String content;

	public int getGossipid() {
		return gossipid;
	}

	public String getContent() {
		return content;
	}

	public static Replaymsg parse(JSONObject obj) {
		Replaymsg replaymsg = new Replaymsg();

		replaymsg.gossipid = obj.optInt("gossipid", -1);
		replaymsg.content = obj.optString("content", "");

		return replaymsg;
	}
}
