/*
 * Holds one gossip post in public fields that also have accessors, filled from a JSON object by
 * parse. parse reads each key with a default of 0, 0.0, an empty string or false, so a missing key
 * never fails, and the accessors then read or overwrite single fields. Because the fields are
 * public, other code can change them directly without passing through the setters.
 */
package com.cn.welraria.entity;

import org.json.JSONObject;

/**
 * 笑脸实体<br>
 * 
 *
 */
public class GossipEntity extends Entity {

	private static final long serialVersionUID = -8920354980020338173L;
	/**
	 * A boxed Boolean with no setter: it is null on a new instance until parse runs, and parse
	 * stores false when the is_roam key is absent.
	 */
	public Boolean is_roam;

	public Boolean getIsRoam() {
		return is_roam;
	}

	public int getCountbookmark() {
		return count_bookmark;
	}

	public void setCountbookmark(int count_bookmark) {
		this.count_bookmark = count_bookmark;
	}

	public String getClasses() {
		return classes;
	}

	public void setClasses(String classes) {
		this.classes = classes;
	}

	public int getCountcomment() {
		return count_comment;
	}

	public void setCountcomment(int count_comment) {
		this.count_comment = count_comment;
	}

	public int getCountread() {
		return count_read;
	}

	public void setCountread(int count_read) {
		this.count_read = count_read;
	}

	public long getPublish_date() {
		return publish_date;
	}

	public void setPublish_date(long publish_date) {
		this.publish_date = publish_date;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}

	/**
	 * Returns a primitive while setAttitude takes a Boolean, so passing null to setAttitude throws
	 * NullPointerException when the value is unboxed.
	 */
	public boolean getAttitude() {
		return attitude;
	}

	public void setAttitude(Boolean attitude) {
		this.attitude = attitude;
	}

	public String getLocation_gis() {
		return location_gis;
	}

	public void setLocation_gis(String location_gis) {
		this.location_gis = location_gis;
	}

	public String getUsercode() {
		return user_code;
	}

	public void setUsercode(String user_code) {
		this.user_code = user_code;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
	
	public int getCountdislike() {
		return count_dislike;
	}

	public void setCountdislike(int count_dislike) {
		this.count_dislike = count_dislike;
	}

	public int getGossip_id() {
		return gossip_id;
	}

	public void setGossip_id(int gossip_id) {
		this.gossip_id = gossip_id;
	}

	public String getUserName() {
		return username;
	}

	public void setUserName(String UserName) {
		this.username =UserName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String Content) {
		this.content = Content;
	}

	public int getCount_Forward() {
		return count_forward;
	}

	public void setCount_Forward(int Count_Forward) {
		this.count_forward = Count_Forward;
	}

	public String getLocation_Name() {
		return location_name;
	}

	public void setLocation_Name(String Location) {
		this.location_name = Location;
	}

	public int getOrientation() {
		return orientation;
	}
	public void setOrientation(int Orientation) {
		this.orientation = Orientation;

	}

	/**
	 * Returns 0.0 for a parsed post that had no usable distance value.
	 */
	public double getDistance() {
		return distance;
	}

	public void setDistance(double Distance) {
		this.distance = Distance;

	}

	public boolean getGender() {
		return gender;
	}

	/**
	 * Takes a boxed Boolean into a primitive field, so passing null throws NullPointerException.
	 */
	public void setGender(Boolean Gender) {
		this.gender = Gender;
	}

	public int getCount_Like() {
		return count_like;
	}

	public void setCount_Like(int CountLike) {
		this.count_like = CountLike;
	}

	public String getEvent() {
		return event;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	/**
	 * Parsed strings default to "", but on an instance built with new they stay null until set.
	 */
	public String avatar_url; // 头像
	public String classes; // 笑脸种类
	public String location_gis;
	public String location_name;
	public String tags;
	public String event;
	public int gossip_id;
	public int count_like;
	public int count_bookmark;
	public int count_forward;
	public int count_read;
	public int count_comment;
	public int count_dislike;
	public String user_code;
	public String username;
	public String content;
	public long publish_date;
	/**
	 * Has no accessor here; only parse writes it, from the comment_date key.
	 */
	public long comment_date;
	public boolean gender;
	public int orientation;
	public double distance;
	public boolean attitude;


	/**
	 * Builds a new instance from one JSON gossip whose keys match the field names. For example,
	 * {"gossip_id":5,"content":"hi"} gives gossip_id 5 and content "hi", with 0 for every counter
	 * and "" for the other strings.
	 */
	public static GossipEntity parse(JSONObject myjObject) {
		GossipEntity gossip = new GossipEntity();
		gossip.gossip_id = myjObject.optInt("gossip_id", 0);
		gossip.username = myjObject.optString("username", "");
		gossip.content = myjObject.optString("content", "");
		gossip.count_forward = myjObject.optInt("count_forward", 0);
		gossip.location_name = myjObject.optString("location_name", "");
		gossip.orientation = myjObject.optInt("orientation", 0);
		// optDouble gives the fallback 0 when the key is missing or its value cannot be read as a
		// number, so "distance":"far" yields 0.0.
		gossip.distance = myjObject.optDouble("distance", 0);
		gossip.gender = myjObject.optBoolean("gender", false);
		gossip.count_like = myjObject.optInt("count_like", 0);
		gossip.event = myjObject.optString("event", "");
		gossip.count_dislike = myjObject.optInt("count_dislike", 0);
		gossip.tags = myjObject.optString("tags", "");
		gossip.user_code = myjObject.optString("user_code", "");
		gossip.location_gis = myjObject.optString("location_gis", "");
		gossip.attitude = myjObject.optBoolean("attitude", false);
		gossip.avatar_url = myjObject.optString("avatar_url", "");
		// Stored as a long number, while GossipMyJoinEntity keeps its dates as strings.
		gossip.publish_date = myjObject.optLong("publish_date", 0);
		gossip.count_read = myjObject.optInt("count_read", 0);
		gossip.count_comment = myjObject.optInt("count_comment", 0);
		gossip.classes = myjObject.optString("classes", "");
		gossip.count_bookmark = myjObject.optInt("count_bookmark", 0);
		// Boxed from optBoolean, so after parse is_roam is never null.
		gossip.is_roam = myjObject.optBoolean("is_roam", false);
		gossip.comment_date = myjObject.optLong("comment_date", 0);

		return gossip;
	}

}
