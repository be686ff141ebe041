/*
 * Holds the server endpoints as string constants, each the application's url plus a fixed path,
 * and a palette of ten colour resources. Most endpoints share the user-mobile prefix; the update
 * check and feedback hang directly off the host.
 */
package com.cn.welraria.comm;

import com.beltedex.welraria.R;
import com.valdeno.common.ControlApp;

/**
 * The API's addresses, built on the application's url, and the row colours of the gossip lists.
 */
public class Constants {

	/**
	 * Read once, when this class is first loaded, so the application's url must be set before any
	 * constant here is touched; a later change to it is not seen.
	 */
	private static final String HOST = ControlApp.getApplication().url;
	/**
	 * Prefix of every endpoint below except CHECKUPDATE_URL and FEEDBACK_URL, which are built on
	 * HOST directly.
	 */
	private static final String API = HOST + "/api_m1/user/mobile";

	public static final String IMEI_AUTOSIGNIN_URL = API + "/imei/signin";
	public static final String UN_SIGNIN_URL = API + "/signin";
	public static final String UN_SIGNUP_URL = API + "/signup";
	public static final String CHECKUPDATE_URL = HOST + "/api_m1/app/check/update";
	public static final String FEEDBACK_URL = HOST + "/api_m1/app/feedback";

	public static final String IMEI_USER_UPDATE_GIS_URL = API + "/user/update/gis";
	public static final String IMEI_POST_GOSSIP_COMMAND = API + "/post/gossip/nearby";
	public static final String IMEI_POST_GOSSIP_ROAM = API + "/post/gossip/roam";
	public static final String GETNEARBYGOSSIP_URL = API + "/get/gossip/nearby";
	public static final String IMEI_GET_GOSSIP_ROAM_URL = API + "/get/gossip/roam";
	public static final String IMEI_GET_GOSSIP_LATEST_URL = API + "/get/gossip/latest";
	public static final String GETMYGOSSIP_URL = API + "/get/gossip/mine";
	public static final String IMEI_GETGOSSIPMYJOIN_URL = API + "/get/gossip/myjoin";

	public static final String IMEI_POST_GOSSIP_COMMENT_URL = API + "/post/gossip/comment";
	public static final String IMET_TAKE_GOSSIP_ATTITUDE_URL = API + "/take/gossip/attitude";
	/**
	 * The same address as IMET_TAKE_GOSSIP_ATTITUDE_URL, under a second name.
	 */
	public static final String GOSSIP_THUMB_URL = IMET_TAKE_GOSSIP_ATTITUDE_URL;
	public static final String LIKEGOSSIP_URL = API + "/take/comment/attitude";
	public static final String LIKEDELETEGOSSIP_URL = API + "/delete/gossip";
	public static final String DELETECOMMENT_URL = API + "/delete/comment";

	public static final int[] comfortcolor = { R.color.comfort1, R.color.comfort2,
			R.color.comfort3, R.color.comfort4, R.color.comfort5, R.color.comfort6,
			R.color.comfort7, R.color.comfort8, R.color.comfort9, R.color.comfort10 };
	/**
	 * Taken from the array, so adding or removing a colour needs no other change here.
	 */
	public static final int COMFORT_COLOR_SIZE = comfortcolor.length;
}
