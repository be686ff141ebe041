/*
 * Holds a like message's gossip id and attitude, filled only by the static parse, which uses -1
 * and "yes" when the keys are missing.
 */
package org.eclipse.paho.android.service.sample;

import org.json.JSONObject;

public class Likemsg {
	
	private int gossipid;
	private String attitude;
	
	
	
	public int getGossipid() {
		return gossipid;
	}



	public String getAttitude() {
		return attitude;
	}


	public static Likemsg parse(JSONObject obj)
	{
		Likemsg likemsg = new Likemsg();
		likemsg.gossipid = obj.optInt("gossipid", -1);
		likemsg.attitude= obj.optString("attitude", "yes");
		
		return likemsg;
	}
}
