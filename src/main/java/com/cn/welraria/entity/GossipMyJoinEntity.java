/*
 * Flattens one joined record of a comment and its gossip into prefixed private fields that Parse
 * reads from JSON. Only gossip_is_roam, gossip_id, content, distance, user code and attitude have
 * getters, and attitude is the one value with a setter.
 */
package com.cn.welraria.entity;

import org.json.JSONObject;

public class GossipMyJoinEntity {

	private Boolean gossip_is_roam;
	private int gossip_id;
	private String gossip_content;
	private Double gossip_distance;
	private String gossip_user_code;

	/**
	 * Boxed, so it returns null on an instance not built by Parse.
	 */
	public Boolean getGossip_is_roam() {
		return gossip_is_roam;
	}

	public int getGossip_id() {
		return gossip_id;
	}

	public String getContent() {
		return gossip_content;
	}

	/**
	 * Unboxes the Double gossip_distance; on an instance not built by Parse it is null and this
	 * throws NullPointerException.
	 */
	public double getDistance() {
		return gossip_distance;
	}

	public String getUserCode() {
		return gossip_user_code;
	}

	public Boolean getAttitude() {
		return gossip_attitude;
	}

	public void setAttitude(Boolean Likeornot) {
		this.gossip_attitude = Likeornot;
	}

	private int comment_id;
	private int comment_count_like;
	private int comment_count_dislike;
	private int comment_count_read;
	private int comment_count_bookmark;
	private String comment_location_name;
	private String comment_location_gis;
	private Double comment_distance;
	private String comment_content;
	private String comment_date;

	private String gossip_publish_date;
	private String gossip_event;
	private Boolean gossip_attitude;
	private String gossip_username;
	private String gossip_location_gis;

	public static GossipMyJoinEntity Parse(JSONObject obj) {
		GossipMyJoinEntity mj = new GossipMyJoinEntity();
		mj.comment_id = obj.optInt("comment_id", 0);
		mj.comment_count_like = obj.optInt("comment_count_like", 0);

		mj.comment_count_dislike = obj.optInt("comment_count_dislike", 0);
		mj.comment_count_read = obj.optInt("comment_count_read", 0);
		mj.comment_count_bookmark = obj.optInt("comment_count_bookmark", 0);
		mj.comment_location_name = obj.optString("comment_location_name", "");
		mj.comment_location_gis = obj.optString("comment_location_gis", "");
		mj.comment_distance = obj.optDouble("comment_distance", 0.00);
		mj.comment_content = obj.optString("comment_content", "");
		// Dates are kept here as raw strings, and an absent key gives "".
		mj.comment_date = obj.optString("comment_date", "");
		mj.gossip_id = obj.optInt("gossip_id", 0);
		// Unlike the other flags, gossip_attitude defaults to true when its key is absent.
		mj.gossip_attitude = obj.optBoolean("gossip_attitude", true);
		mj.gossip_username = obj.optString("gossip_username", "");
		mj.gossip_user_code = obj.optString("gossip_user_code", "");
		mj.gossip_content = obj.optString("gossip_content", "");
		mj.gossip_location_gis = obj.optString("gossip_location_gis", "");
		// optDouble falls back to 0.0 for a missing or non-numeric value, so gossip_distance is
		// never null after Parse.
		mj.gossip_distance = obj.optDouble("gossip_distance", 0.00);
		mj.gossip_publish_date = obj.optString("gossip_publish_date", "");
		mj.gossip_event = obj.optString("gossip_event", "");
		mj.gossip_is_roam = obj.optBoolean("gossip_is_roam", false);

		return mj;

	}

}
