/*
 * Static helpers for the app's screens. They build Intents that open activities such as chat,
 * maps, publishing, feedback, about and sign-in. They send fire-and-forget requests through
 * MAsyncHttpClient by setting a URL constant, adding string parameters and calling start(). They
 * also show confirmation dialogs for clearing the cache, quitting and logging out, and show one
 * custom toast layout at three screen positions. No state is kept between calls; each method takes
 * the Context it needs. startMqtt links in the MQTT layer: it connects on a background thread,
 * waits until the client reports connected, then subscribes to the per-user chat topic, the system
 * topic and a topic named by today's date from getDate.
 */
package com.cn.welraria.comm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.AboutPage;
import com.cn.welraria.GossipMe;
import com.cn.welraria.GossipMyJoin;
import com.cn.welraria.GossipTravel;
import com.cn.welraria.TmpSessionList;
import com.cn.welraria.chat.ChatActivity;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.greendao.MqttChatEntity;
import com.cn.welraria.greendao.SessionEntity;
import com.cn.welraria.map.MapGossip;
import com.cn.welraria.map.MapGossipTravel;
import com.cn.welraria.pub.Feedback;
import com.cn.welraria.pub.GossipPub;
import com.cn.welraria.pub.GossipTravelPub;
import com.cn.welraria.service.LocationSvc;
import com.cn.welraria.slide.TwoActivity;
import com.cn.welraria.user.Signin;
import com.valdeno.common.ControlApp;
import com.jj.drag.ChatBigImageShow;
import com.beltedex.welraria.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.paho.android.service.sample.ActivityConstants;

public class UIHelper {
	/**
	 * Reads the whole stream as UTF-8, line by line, and rejoins the lines with "\n". So every
	 * line, including the last, ends with a newline, "\r\n" endings become "\n", and an empty
	 * stream gives "". Read errors are printed and whatever was read so far is returned. The
	 * stream is not closed here, so the caller keeps ownership of it.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/*
	 * 左进右出
	 */
	public static void animLeftIn(Activity ac) {
		// overridePendingTransition only affects the transition that is already pending, so call
		// this right after startActivity or finish.
		ac.overridePendingTransition(R.anim.del_in_from_left,R.anim.del_out_to_right);
	}

	/*
	 * 右进左出
	 */
	public static void animRightIn(Activity ac) {
		ac.overridePendingTransition(R.anim.del_in_from_right,R.anim.del_out_to_left);
	}
	/**
	 * 发布gossip
	 * @param mContext
	 * @param Gossip
	 * @param gis
	 */
	public static void GossipPub(Context mContext, String Gossip, String gis) {
		// Unlike the other requests in this class, this one is built with the extra false argument
		// and sends the stored cookies via SetCookies before start().
		MAsyncHttpClient client = new MAsyncHttpClient(mContext, false);
		client.setUrl(Constants.IMEI_POST_GOSSIP_COMMAND);
		client.SetCookies(mContext);
		client.addParams("content", Gossip);
		client.addParams("gis", gis);
		client.setProgressneedshow(false);
		client.start();
	}

	/**
	 * 点赞、踩
	 * @param mContext
	 * @param gossip_id
	 * @param attitude
	 */
	public static void GossipThumbup(Context mContext, long gossip_id,String attitude) {
		// gossip_id is sent as its decimal string. attitude is passed through unchanged, so the
		// caller picks the exact value the server expects.
		MAsyncHttpClient client = new MAsyncHttpClient(mContext);
		client.setUrl(Constants.IMET_TAKE_GOSSIP_ATTITUDE_URL);
		client.addParams("gossip_id", gossip_id + "");
		client.addParams("attitude", attitude);
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 获取最佳条目
	 * @param mContext
	 * @param amount
	 * @param action
	 * @param first_ts
	 * @param last_ts
	 * @param scope both, nearby or roam
	 */
	public static void toGetTopPost(Context mContext, int amount,
			String action, String first_ts, String last_ts, String scope) {
		// Every parameter goes out as a string, so an amount of 20 becomes "20". first_ts and
		// last_ts are passed through as given, and scope takes one of the values listed in the
		// Javadoc.
		MAsyncHttpClient client = new MAsyncHttpClient(mContext);
		client.setUrl(Constants.IMEI_GET_GOSSIP_LATEST_URL);
		client.addParams("amount", amount + "");
		client.addParams("action", action);
		client.addParams("first_ts", first_ts);
		client.addParams("last_ts", last_ts);
		client.addParams("scope", scope);
		client.setProgressneedshow(false);
		client.start();
	}

	/**
	 * 清除缓存
	 */
	public static void toClearCache(final Context mContext) {
		// Nothing is cleared until the user taps yes; no only dismisses the dialog.
		new AlertDialog.Builder(mContext)
				.setTitle(mContext.getResources().getString(R.string.qingchuhuancun))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(mContext.getResources().getString(R.string.yes),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Wipes the stored cookies first, so the restarted app sends no
							// earlier session.
							PreferencesCookieStore cookieStore = new PreferencesCookieStore(
									mContext);
							cookieStore.clear();
							
							DBHelper dbHelper = DBHelper.getInstance(mContext);
							// Dropping before creating means every table comes back empty, so all
							// local rows, chats and sessions included, are lost.
							dbHelper.dropAllTable();
							dbHelper.createAllTable();
							// mContext must be a ContextWrapper, which an Activity is, for this
							// cast to work. The launch intent of the app's own package restarts it
							// at its entry screen.
							Intent intent = ((ContextWrapper) mContext)
									.getBaseContext()
									.getPackageManager()
									.getLaunchIntentForPackage(
											((ContextWrapper) mContext)
													.getBaseContext()
													.getPackageName());
							// If the entry activity is already in the task, CLEAR_TOP closes the
							// activities above it, so the user lands back on that screen.
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mContext.startActivity(intent);
						}
					})
				.setNegativeButton(mContext.getResources().getString(R.string.no), 
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					})
				.show();
	}
	
	/**
	 * 查看大图
	 * mqttentity
	 */
	public static void toViewBigImage(Context mContext,MqttChatEntity mqttentity) {
		Intent intent =new Intent();
		intent.setClass(mContext, ChatBigImageShow.class);
		// The entity is passed whole as a Serializable extra under the key "MqttChatEntity", so
		// ChatBigImageShow must read it back with that same key.
		intent.putExtra("MqttChatEntity", (Serializable)mqttentity);
		mContext.startActivity(intent);
	}

	/**
	 * 判断当前系统版本是否不低于指定版本
	 */
	public static boolean isMethodsCompat(int VersionCode) {
		// Equal versions count as compatible. For example, on API 19, isMethodsCompat(11) is true
		// and isMethodsCompat(21) is false.
		int currentVersion = android.os.Build.VERSION.SDK_INT;
		return currentVersion >= VersionCode;
	}

	/** 
	 * 获取当前日期的方法 20141201  *
	 */
	public static String getDate() {
		// Uses the default locale and time zone, so the date rolls over at local midnight.
		// startMqtt builds its daily topic from this string, for example 20141201.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String   date =sdf.format(new Date());
		return date;
	}
	
	/**
	 * 跳转 到地图
	 * @param mContext
	 */
	public static void toMap(Context mContext) {
		// Opens MapGossipTravel, the same screen that toGossipMe and toGossipTravel(Context) open.
		Intent intent =new Intent();
		intent.setClass(mContext, MapGossipTravel.class);
		mContext.startActivity(intent);
	}

	/**
	 * 启动 MQTT
	 */
	public static void startMqtt(final Context mContext) {
		// Runs on its own thread because the loop below blocks until the MQTT client is connected.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Builds the connection Intent from the stored properties and starts connecting;
				// the loop then polls for the result.
				Intent mqttdata = ActivityConstants.getConnectPropert(mContext);
		 		ActivityConstants.getIntentAndConnet(mqttdata, mContext);
				// The loop has no upper limit and exits only after subscribing, so if a connection
				// never succeeds, this thread keeps running.
				while(true) {//等待是否已经连接成功
					if(ActivityConstants.getAndroidClient().getMqttSerivce()!=null) {
						try {
							Thread.sleep(10L);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						if(ActivityConstants.getAndroidClient().isConnected()) {
							//订阅
							String topic="mobile/p2p_chat/+/"+ControlApp.getApplication().getUserCode();
							// Example: mobile/system_a_day/20141201. The topic is fixed at connect
							// time, so it keeps the connect day's date until startMqtt runs again.
							String everydayTopic="mobile/system_a_day/"+UIHelper.getDate();
							ActivityConstants.subscribe(mContext, topic);
							ActivityConstants.subscribe(mContext, "mobile/system_all/slide");//订阅系统消息
							ActivityConstants.subscribe(mContext, everydayTopic);//订阅每天的消息
							LogUtils.ShowLoge("mqtt test", "mqtt success");
							// Leaving the loop ends the thread, so each call subscribes only once.
							break;
						}
					}	
				}
			}
		}).start();
	}	

	/**
	 * 启动定位服务
	 * @param mContext
	 */
	public static void StartLocalServices(Context mContext) {
		Intent intent1 =new Intent();
		intent1.setClass(mContext, LocationSvc.class);
		// A started service keeps running after the caller's screen closes, until it is stopped.
		mContext.startService(intent1);
	}
	/**
	 * 更新目前我的gis
	 * @param mContext
	 * @param gis
	 */
	public static void UpdateGIS(Context mContext,String gis )
	{
		MAsyncHttpClient client = new MAsyncHttpClient(mContext);
		client.setUrl(Constants.IMEI_USER_UPDATE_GIS_URL);		
		// gis is sent exactly as given, with no format check here.
		client.addParams("gis", gis);		
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 跳转到聊天页面
	 */
	public static void toChat(Context mContext, String from,String to,long Gossipid,String Gossip) {
		// The session id must come out the same whichever user opens the chat, so the two codes
		// are ordered first. Example: from "b1", to "a2" and Gossipid 7 give "a2b17" from either
		// side.
		String sessionid;//session id 由双方user_code＋gossipid 组成
		if (from.compareTo(to) < 0) {//比较userCode、userCode拼接gossipid获得sessionid
			sessionid=from+to+Gossipid;
		} else {
			sessionid=to+from+Gossipid;
		}
		SessionEntity mySession=	new SessionEntity();
		mySession.setFrom(from);
		mySession.setTo(to);
		mySession.setGossipid(Gossipid);
		mySession.setSessionid(sessionid);
		mySession.setGossip(Gossip);
		// Session type is always 0 for sessions built here. The other toChat overload passes an
		// existing session through unchanged.
		mySession.setSessiontype(0);
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);		
		Bundle bundle = new Bundle();
	    // The extra key is the string resource iNTENTUSEROBJ, which ChatActivity must read with
	    // the same key. Both toChat overloads use it.
	    bundle.putSerializable(mContext.getResources().getString(R.string.iNTENTUSEROBJ), (Serializable) mySession);
	    intent.putExtras(bundle); 
	    mContext.startActivity(intent);
	}
	
	/*
	 * 跳转到 chatactivity 页面
	 */
	public static void toChat(Context mContext, SessionEntity mySession) {
		// This overload takes an existing SessionEntity, so no session id is recomputed.
		Intent intent = new Intent();
		intent.setClass(mContext, ChatActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(mContext.getResources().getString(R.string.iNTENTUSEROBJ), (Serializable) mySession);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
	
	/**
	 * 发布行程gossip
	 * 
	 * @param mContext
	 * @param content
	 *            内容
	 * @param location_name
	 *            地点字符串
	 * @param latitude
	 *            纬度
	 * @param longitude
	 *            经度
	 */
	public static void mGossipTravelPub(Context mContext, String content,String location_name, double latitude, double longitude) {
		MAsyncHttpClient client = new MAsyncHttpClient(mContext);
		client.setUrl(Constants.IMEI_POST_GOSSIP_ROAM);
		// event, tags and gossip_class are always sent empty.
		client.addParams("event", "");
		client.addParams("content", content);
		client.addParams("tags", "");
		client.addParams("gossip_class", "");
		client.addParams("location_name", location_name);
		// Coordinates are turned into text with Double.toString, so 31.2 becomes "31.2".
		client.addParams("latitude", Double.toString(latitude));
		client.addParams("longitude", Double.toString(longitude));
		client.setProgressneedshow(false);
		client.start();
	}
	/**
	 * 提交gossip的评论的函数
	 * 
	 * @param mContext
	 * @param gossip_id
	 * @param comment
	 * @param gis
	 * @param location_name
	 */
	public static void GossipComment(Context mContext, long gossip_id, String comment, String gis, String location_name) {
		MAsyncHttpClient client = new MAsyncHttpClient(mContext);
		client.setUrl(Constants.IMEI_POST_GOSSIP_COMMENT_URL);
		client.setProgressneedshow(false);
		// gossip_id goes out as decimal text; comment, gis and location_name are sent unchanged.
		client.addParams("gossip_id", gossip_id + "");
		client.addParams("comment", comment);
		client.addParams("gis", gis);
		client.addParams("location_name", location_name);
		client.start();
	}

	/**
	 * 上传图文之行Activity
	 * 
	 * @param mContext
	 * @param req
	 */
	public static void toGossipTravel(Context mContext,ReqMapSendTravelPubEntity req) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// toGossipTravel and toGossipTravelPub share the mapsendtravelpub key and differ only in
		// the target activity, so a receiver reads the request the same way in both.
		bundle.putSerializable(mContext.getResources().getString(R.string.mapsendtravelpub), (Serializable)req);
		intent.putExtras(bundle); 
		intent.setClass(mContext, GossipTravel.class);
		mContext.startActivity(intent);
	}

	/**
	 * 上传文字行程信息Activity
	 * 
	 * @param mContext
	 * @param req
	 */
	public static void toGossipTravelPub(Context mContext,ReqMapSendTravelPubEntity req) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(mContext.getResources().getString(R.string.mapsendtravelpub), (Serializable)req);
		intent.putExtras(bundle); 
		intent.setClass(mContext, GossipTravelPub.class);
		mContext.startActivity(intent);
	}

	/**
	 * 获取应用程序版本（versionName）
	 * 
	 * @return 当前应用的版本名称
	 */
	public static String getVersionName(Context mContext) throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = mContext.getPackageManager();
		// getPackageName()是当前应用的包名，0代表是获取版本信息
		PackageInfo packInfo = packageManager.getPackageInfo(
				mContext.getPackageName(), 0);
		// getPackageInfo throws NameNotFoundException for an unknown package, and that is why this
		// method declares throws Exception. For the app's own package, it returns the manifest's
		// versionName.
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * 跳转到关于我们界面
	 * 
	 * @param mContext
	 */
	public static void toAboutPage(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, AboutPage.class);
		mContext.startActivity(intent);
	}

	/**
	 * * 判断是否有网络连接 *
	 */
	public static boolean isOpenNetwork(Context mContext) {
		ConnectivityManager connManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when no network is active, so that case returns false
		// before isAvailable is ever called.
		if (connManager.getActiveNetworkInfo() != null) {
			return connManager.getActiveNetworkInfo().isAvailable();
		}

		return false;
	}

	/**
	 * 网络设置提示
	 */
	public static void SetNetwork(final Context mContext) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("没有可用的网络").setMessage("是否对网络进行设置?");
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				Intent intent = null;
				try {
					String sdkVersion = Build.VERSION.SDK;
					// Build.VERSION.SDK is the API level as text. Above 10, the public wireless
					// settings action is used; otherwise the settings component is named directly.
					if (Integer.valueOf(sdkVersion) > 10) {
						intent = new Intent(
								android.provider.Settings.ACTION_WIRELESS_SETTINGS);
					} else {
						intent = new Intent();
						ComponentName comp = new ComponentName(
								"com.android.settings",
								"com.android.settings.WirelessSettings");
						intent.setComponent(comp);
						intent.setAction("android.intent.action.VIEW");
					}
					mContext.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		}).show();
	}

	/**
	 * 打开应用市场评价
	 * 
	 * @param context
	 */
	public static void openAppInMarket(Context context) {
		// A null context returns at once and opens nothing.
		if (context == null)
			return;
		String pckName = context.getPackageName();
		try {
			// Tries the market: scheme first. If starting it throws, for example because no store
			// app is installed, it falls back to a web page for the same package id.
			gotoMarket(context, pckName);
		} catch (Exception e) {
			try {
				String otherMarketUri = "http://market.android.com/details?id="
						+ pckName;
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(otherMarketUri));
				// If the fallback also fails, nothing is shown and no exception reaches the
				// caller.
				context.startActivity(intent);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * 跳轉至Google play 应用市场.
	 * 
	 * @param context
	 * @param pck
	 */
	private static void gotoMarket(Context context, String pck) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse("market://details?id=" + pck));
		context.startActivity(intent);
	}

	/**
	 * 跳转到个人聊天流界面
	 * 
	 * @param mContext
	 */
	public static void toGossipMy(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, GossipMe.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到我参加的活动
	 * 
	 * @param mContext
	 */
	public static void toGossipMyJoin(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, GossipMyJoin.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到附近聊天流
	 * 
	 * @param mContext
	 */
	public static void toGossipMe(Context mContext) {
		Intent intent = new Intent();
		// Despite its name, this opens MapGossipTravel, as toMap and toGossipTravel(Context) do.
		intent.setClass(mContext, MapGossipTravel.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到行程地图
	 * 
	 * @param mContext
	 */
	public static void toGossipTravel(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, MapGossipTravel.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到附近活动
	 * 
	 * @param mContext
	 */
	public static void toGossipMap(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, MapGossip.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到会话列表
	 * 
	 * @param mContext
	 */
	public static void toSessionList(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, TmpSessionList.class);
		mContext.startActivity(intent);
	}

	/**
	 * 跳转到意见反馈
	 * 
	 * @param mContext
	 */
	public static void toFeedBack(Context mContext) {
		Intent intent = new Intent();
		intent.setClass(mContext, Feedback.class);
		mContext.startActivity(intent);
	}
	
	/**
	 * 分享
	 * 
	 * @param context
	 * @param content
	 */
	public static void shareGossip(Context context,String content) {
		Intent sendIntent = new Intent();
		// ACTION_SEND with type text/plain lets the system choose the receiving app. content is
		// sent unchanged as EXTRA_TEXT.
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, content);
		sendIntent.setType("text/plain");
		context.startActivity(sendIntent);
	}

	/**
	 * 在ActionBar下方显示toast
	 */
	public static void myToast(Activity activity, String msg, int dur) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.ivForToast);
		image.setBackgroundResource(R.drawable.action_bg);
		TextView text = (TextView) layout.findViewById(R.id.tvForToast);
		text.setText(msg);

		Toast toast = new Toast(activity);
		// dur is passed to setDuration as given, so callers pass Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		toast.setDuration(dur);
		int actionBarHeight;
		TypedValue tv = new TypedValue();
		// Resolves the theme's actionBarSize to pixels so the toast sits just below the action
		// bar. For example, 56dp at density 3.0 gives 168 px.
		if (activity.getTheme().resolveAttribute(
				android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					activity.getResources().getDisplayMetrics());
		} else {
			// Themes without the attribute fall back to a fixed 100 px offset.
			actionBarHeight = 100;// default;
		}

		toast.setGravity(Gravity.TOP, 0, actionBarHeight);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 在屏幕中心显示toast
	 */
	public static void myCenterToast(Activity activity, String msg, int dur) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.ivForToast);
		image.setBackgroundResource(R.drawable.action_bg);
		TextView text = (TextView) layout.findViewById(R.id.tvForToast);
		text.setText(msg);

		Toast toast = new Toast(activity);
		toast.setDuration(dur);
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		// The offset is measured from the top. On a 1920 px tall screen, heightCenter is 960, so
		// the toast's top edge sits at 860, which roughly centres a toast about 200 px tall.
		int heightCenter = dm.heightPixels / 2;

		toast.setGravity(Gravity.TOP, 0, heightCenter - 100);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 在屏幕顶部显示toast
	 */
	public static void myTopToast(Activity activity, String msg, int dur) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.mytoast,
				(ViewGroup) activity.findViewById(R.id.toast_layout_root));

		ImageView image = (ImageView) layout.findViewById(R.id.ivForToast);
		image.setBackgroundResource(R.drawable.action_bg);
		TextView text = (TextView) layout.findViewById(R.id.tvForToast);
		text.setText(msg);

		Toast toast = new Toast(activity);
		toast.setDuration(dur);
		// Always 10 px from the top, regardless of screen density or action bar.
		toast.setGravity(Gravity.TOP, 0, 10);
		toast.setView(layout);
		toast.show();
	}

	/**
	 * 分享本应用
	 * 
	 * @param context
	 */
	public static void showShare(Context context) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT,
				"我在用速度聊，你也来用吧，完全不用注册匿名的应用\nchatapp.example");
		sendIntent.setType("text/plain");
		context.startActivity(sendIntent);
	}

	/**
	 * 跳转到消息发布
	 */
	public static void showMsgPub(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, GossipPub.class);
		// Started for a result with request code 0, so the calling Activity's onActivityResult
		// receives the outcome of GossipPub.
		context.startActivityForResult(intent, 0);
	}
	
	/**
	 * 跳转到滑动页面
	 * 
	 * @param context
	 */
	public static void showScroll(Activity context) {
		Intent intent = new Intent();
		intent.setClass(context, TwoActivity.class);
		context.startActivity(intent);
	}

	/**
	 * 跳转到意见反馈
	 * 
	 * @param mContext
	 */
	public static void showFeedback(Context mContext) {
		Intent intent = new Intent();
		// Same target as toFeedBack.
		intent.setClass(mContext, Feedback.class);
		mContext.startActivity(intent);
	}

	/**
	 * 退出app
	 * 
	 * @param context
	 */
	public static void showQuit(Context context) {
		// Asks for confirmation first. Yes calls the app's exit() and then kills this process, so
		// nothing queued after that handler runs.
		new AlertDialog.Builder(context)
				.setTitle(context.getResources().getString(R.string.comfirequit))
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton(context.getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// exit() is called while the process is still alive; killProcess
								// comes only after it.
								ControlApp.getApplication().exit();
								Process.killProcess(Process.myPid());
							}
						})
				.setNegativeButton(context.getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}

	/**
	 * 显示登出对话框
	 * 
	 * @param context
	 */
	public static void showLoginout(final Activity context) {
		new AlertDialog.Builder(context)
				.setTitle("Confire Login out ?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// cookie 持久化
								PreferencesCookieStore cookieStore = new PreferencesCookieStore(
										context);
								// 清空cookie
								cookieStore.clear();
								// The cookies were cleared just above, so later requests carry no
								// login. Only this activity is finished before Signin opens; other
								// activities in the back stack stay.
								context.finish();
								Intent intent = new Intent();
								intent.setClass(context, Signin.class);
								context.startActivity(intent);
							}
						})
				.setNegativeButton("back",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).show();
	}
}
