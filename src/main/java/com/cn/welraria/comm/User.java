/*
 * User entity extending Entity: private fields with getters and setters, filled from server JSON
 * by parse. parse reads each key with a default, so a missing key leaves "" for strings and 0 for
 * numbers instead of throwing. toString returns user_code alone.
 */
package com.cn.welraria.comm;

import com.cn.welraria.entity.Entity;

import org.json.JSONObject;

/**
 * 用户实体类
 */
public class User extends Entity {

	private String username;		//用户名
	private String user_code;		//user_code唯一标识
	private String password;		//用户密码
	private String IMEI;
	private String full_name;		//全名
	private String avatar_url;		//头像  url
	private int orientation;
	private boolean gender;			//性别
	private String description;		//个人说明
	private String phone_number; 	//	用户人手机号码
	private String phone_country_alias;//  人手机国家别名
	private int count_following;		//  该用户 关注他人的总量
	private int count_follower;			// 他人跟随该用户的总量
	private String location_name;		// 用户所在地方的名字
	private String location_gis;		// 用户所在地方的gis
	private long data_created;			// 创建时间
	
	public void setIMEI(String IMEI) {
		this.IMEI = IMEI;
	}
	public String getIMEI() {
		return IMEI;
	}
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public boolean getGender() {
		return gender;
	}

	public void setGender(boolean gender) {
		this.gender = gender;
	}

	public String getUser_code() {
		return user_code;
	}

	public void setUser_code(String user_code) {
		this.user_code = user_code;
	}

    public String getFull_name() {
		return full_name;
	}

	public void setFull_name(String full_name) {
		this.full_name = full_name;
	}

	public String getAvatar_url() {
		return avatar_url;
	}

	public void setAvatar_url(String avatar_url) {
		this.avatar_url = avatar_url;
	}


	/**
	 * phone_number and phone_country_alias have getters but no setters, so only parse fills them.
	 */
	public String getPhone_number() {
		return phone_number;
	}

	public String getPhone_country_alias() {
		return phone_country_alias;
	}

	public int getCount_following() {
		return count_following;
	}

	public void setCount_following(int count_following) {
		this.count_following = count_following;
	}

	public int getCount_follower() {
		return count_follower;
	}

	public void setCount_follower(int count_follower) {
		this.count_follower = count_follower;
	}

	public String getLocation_name() {
		return location_name;
	}

	public void setLocation_name(String location_name) {
		this.location_name = location_name;
	}

	public String getLocation_gis() {
		return location_gis;
	}

	public void setLocation_gis(String location_gis) {
		this.location_gis = location_gis;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

    public long getData_created() {
		return data_created;
	}

	public void setData_created(long data_created) {
		this.data_created = data_created;
	}
	
	/**
	 * Returns user_code alone. That is null on a freshly constructed User, and "" after parse when
	 * the key was missing.
	 */
	@Override
	public String toString() {
		return user_code;
	}
	/**
	 * 解析  User对象
	 * 
	 * @param myjObject
	 * @return
	 */
	public static User parse(JSONObject myjObject) {
		// parse never reads password, IMEI or gender, so they keep their defaults (null, null,
		// false) and must be set afterwards through their setters.
		User user = new User();
		user.username = myjObject.optString("username", "");
		// optInt coerces numeric values, so 2.7 becomes 2; a missing or non-numeric value gives 0.
		user.orientation =  myjObject.optInt("orientation", 0);
		user.user_code = myjObject.optString("user_code", "");
		user.full_name = myjObject.optString("full_name", "");
		user.avatar_url =  myjObject.optString("avatar_url", "");
		user.phone_number = myjObject.optString("phone_number", "");
		user.phone_country_alias = myjObject.optString("phone_country_alias", "");
		user.count_following =  myjObject.optInt("count_following", 0);
		user.count_follower = myjObject.optInt("count_follower", 0);
		user.location_name = myjObject.optString("location_name", "");
		user.location_gis =  myjObject.optString("location_gis", "");
		user.description = myjObject.optString("description", "");
		// optLong also accepts a numeric string such as "1417392000"; a missing or unparsable
		// value gives 0.
		user.data_created = myjObject.optLong("data_created", 0);
		return user;
	}
}
