/*
 * Runs the startup screen. It starts periodic location updates, then signs in automatically with a
 * device-based username or, when a cookie and a saved user already exist, asks the server whether
 * an app update is due. Every path that proceeds calls toMain, which only arms startPosition. The
 * next usable location fix is then formatted, uploaded through UIHelper.UpdateGIS, and isPostgis
 * is set so that Doit hands the following reply to checkGisReturn, which opens Main2. The flags
 * startPosition, isPostgis, ToastStarted and CountPosition carry this sequence between the
 * location callback and the network callbacks.
 */
package com.cn.welraria.user;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.cn.welraria.Main2;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.LogUtils;
import com.cn.welraria.comm.ObjSerialization;
import com.cn.welraria.comm.PhoneStatus;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.comm.User;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.update.UpdateService;
import com.valdeno.common.ControlActivity;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.valdeno.util.OtherThread;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.cookie.Cookie;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class Welcome extends ControlActivity implements MDoit {
	
	private LocationClient mLocClient;
	private Handler handler;
	private AnimationDrawable animLoading;
	private TextView tv;
	private TextView yingdaodingwei;
	private MHttpPost https;
	private String password;
	private String username="";
	/**
	 * Set only by toMain; location fixes arriving before then are ignored.
	 */
	private Boolean startPosition=false;
	/**
	 * Keeps the network-error message from repeating on every one-second location callback.
	 */
	private Boolean ToastStarted=false;
	/**
	 * Once true, Doit treats replies as the answer to the location upload rather than the sign-in.
	 */
	private Boolean isPostgis=false;
	/**
	 * Counts fixes received after startPosition, used to give up on repeated invalid results.
	 */
	private int CountPosition=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.user_welcome);
	   
		
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(bdListener);
	    LocationClientOption option = new LocationClientOption();
	    option.setOpenGps(true);
	    option.setCoorType("bd09ll");
	    // A 1000 ms scan span makes the client call the listener repeatedly until
	    // mLocClient.stop().
	    option.setScanSpan(1000);
	    mLocClient.setLocOption(option);
	    mLocClient.start();
	    
	    yingdaodingwei=(TextView)findViewById(R.id.yingdaodingwei);
		tv = (TextView) findViewById(R.id.zhengzaidingwei);
		
		// Called after the TextViews are found because toMain, reached from the login and update
		// paths, uses tv.
		checkinglogin();
		
	    	
	}
	
	BDLocationListener bdListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				 int loctype=location.getLocType();
				 switch(loctype){
				 // 网络异常导致定位失败
				 case 63:
				 case 68:
					 // Guarded by ToastStarted so the warning and hint appear once, even though
					 // callbacks keep arriving.
					 if(!ToastStarted){
						 UIHelper.myToast(Welcome.this, Welcome.this.getResources().getString(R.string.errornetwork), 1);
						 yingdaodingwei.setText(Welcome.this.getResources()
									.getString(R.string.plechecknetwork));
						 yingdaodingwei.setVisibility(View.VISIBLE);
						 ToastStarted=true;
					 }
			       break;
				 default:
					 // Before toMain has run, fixes are dropped but the client keeps scanning.
					 if(startPosition){
						 CountPosition++;
						 // 定位结果无效，超过15次则放弃
						 if(loctype>=162&&loctype<=167){
							 // Only fixes with a type of 162 to 167 reach this check; the
							 // sixteenth one after startPosition shows the failure message and
							 // stops the client, while a valid fix ends scanning sooner below.
							 if(CountPosition>15){
								 UIHelper.myToast(Welcome.this, Welcome.this.getResources().getString(R.string.dingweishibai), 1);
								 yingdaodingwei.setVisibility(View.VISIBLE);
								 mLocClient.stop();
							 }
							 break;
						 }
						 // The string is latitude, longitude and altitude, then three empty
						 // fields, then speed and time, all comma-separated.
						 String locatePoint = "" + location.getLatitude() + ","
								    + location.getLongitude() + ","
									+ location.getAltitude() + "," + "," + "," + ","
									+ location.getSpeed() + "," + location.getTime();
						 CommValue.currentLocation=locatePoint;
						 UIHelper.UpdateGIS(Welcome.this,CommValue.currentLocation);
						 // Stopping the client and setting isPostgis together ensure one upload
						 // and route its reply to checkGisReturn.
						 mLocClient.stop();
						 isPostgis=true;
					 }
			  }
			}

		}
	} ;
	
	
	
	public void pullLoginrequest(){ // 请求登陆
		/*
		 * 用IMEI作为用户名，密码随机生成一次并保存，以后沿用保存的密码
		 */
		https=new MHttpPost(this);
		PhoneStatus phoneStatus=new PhoneStatus(this);
		Random rs=new SecureRandom();		
		// Without an IMEI the username becomes 15 random digits appended to the current field
		// value.
		if(phoneStatus.getIMEI()==null){ // 如果IMIEN为空
			    for(int i=0;i<15;i++){
			    	username=username+rs.nextInt(10);
			    }
		}else{
			username=phoneStatus.getIMEI();
		}
		
		SharedPreferences autosignin = getSharedPreferences("autosignin", Activity.MODE_PRIVATE);
		User saved = (User) ObjSerialization.readObject(this, "user");
		if(saved!=null&&username.equals(saved.getIMEI())){ // 已保存的本机账号沿用其密码
			password=saved.getPassword();
		}
		// The "autosignin" entry keyed by username wins when present; the serialized user's
		// password is used only if that entry is absent, and a new 15-digit one only if both are
		// missing.
		password=autosignin.getString(username, password);
		if(password==null){
			password="";
			for(int i=0;i<15;i++){
				password=password+rs.nextInt(10);
			}
		}
		// The password is stored before the request so a later sign-in on this device sends the
		// same one.
		autosignin.edit().putString(username, password).commit();
		
		Log.d("tag",username);
		Map<String, String> parmas = new HashMap<String, String>();// 存放Post的数据
		parmas.put("username",username);
		parmas.put("password",password);
		https.Seturl(Constants.IMEI_AUTOSIGNIN_URL);
		https.SetMap(parmas);
		https.start();
		
	}
	
	/**
	 * Installs a preferences-backed cookie store as MHttpPost's shared store, then signs in when
	 * it holds no cookies or no user was serialized; otherwise it goes straight to the update
	 * check.
	 */
	public void checkinglogin(){
		PreferencesCookieStore cookieStore=new PreferencesCookieStore(this);
		MHttpPost.cookieStore=cookieStore;
		LogUtils.ShowLoge("TAG","MHttpPost.cookieStore");
		if(MHttpPost.cookieStore.getCookies().isEmpty()){
			pullLoginrequest();
		}else{
			ControlApp.getApplication().setUser(
					(User) ObjSerialization.readObject(this, "user"));
			if(ControlApp.getApplication().gettUser()==null){
				pullLoginrequest();
			}else{
				checkUpdate(); 
			}
		}
	}
	
	public void checkUpdate() {
		String version = "";
		try {
			version = UIHelper.getVersionName(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If getVersionName throws, version stays empty and no update request is sent, so toMain
		// is not reached from here.
		if (!"".equals(version)) {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			params.add("platform", "android");
			params.add("version", version);
			String url = Constants.CHECKUPDATE_URL;
			client.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statuscode,
								Header[] headers, byte[] responseResult) {
							String res = "";
							try {
								res = new String(responseResult, "UTF-8");
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
							}

							JSONObject jb = null;
							try {
								jb = new JSONObject(res);
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparsable reply leaves jb null, so the branch below is
								// skipped after toMain.
								toMain(); // 回复无法解析，转到主页
							}
							if (jb != null) {
								String ret = "";
								try {
									ret = jb.get("ret").toString();
								} catch (JSONException e) {
									e.printStackTrace();
								}

								// A ret of "0", "4003" or any unlisted code, including a missing
								// "ret" that leaves it empty, goes to toMain; "4002" offers an
								// optional update and "4001" forces one.
								if (ret.equals("0")) {
									//没有更新,跳转到主界面
									toMain();
								} else if (ret.equals("4002")) { // 升级版本(可升级可不升级)
									JSONObject urlJsonObject = null;
									try {
										urlJsonObject = new JSONObject(
												jb.get("result")
														.toString());
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									if (urlJsonObject != null) {

										try {
											// The download address is passed to UpdateService
											// through its static down_url before the dialog can
											// start the service.
											UpdateService.down_url = urlJsonObject
													.get("url")
													.toString();
											Log.d("updateurl",
													UpdateService.down_url
															+ "");
											ShowUpdatesTips();
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								} else if (ret.equals("4003")) {
									toMain();
								} else if (ret.equals("4001")) { // 强制更新
									JSONObject urlJsonObject = null;
									try {
										urlJsonObject = new JSONObject(
												jb.get("result")
														.toString());
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
									if (urlJsonObject != null) {

										try {
											UpdateService.down_url = urlJsonObject
													.get("url")
													.toString();
											Log.d("updateurl",
													UpdateService.down_url
															+ "");
											ShowUpdatesForce();
										} catch (JSONException e) {
											e.printStackTrace();
										}

									}
								} else { // 转到主页
									toMain();
								}

							}

						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers,
								byte[] responseBody, Throwable error) {
							Toast.makeText(Welcome.this,
									"Please check the network",
									Toast.LENGTH_SHORT).show();
							toMain(); // 系统默认转去主页面
						}
					});

		}

	}
	
	/**
	 * Offers only a "yes" button, and the key listener returns true for every key, so Back shows
	 * the forceupdate message instead of closing the dialog.
	 */
	public void ShowUpdatesForce() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("software update");
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent updateIntent = new Intent(Welcome.this,
						UpdateService.class);
				updateIntent.putExtra("app_name", getResources().getString(
						R.string.app_name));
				// Starts the download service with the app name, then continues to toMain.
				startService(updateIntent);
				toMain();
			}
		});
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {

				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					UIHelper.myToast(
							Welcome.this,
							Welcome.this.getResources().getString(
									R.string.forceupdate), 1);
				}
				return true;
			}
		});
		builder.show();
	}
	
	/**
	 * Both "yes" and "back" lead to toMain; "yes" also starts UpdateService.
	 */
	public void ShowUpdatesTips() {
		new AlertDialog.Builder(this)
				.setTitle("software update ?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								Intent updateIntent = new Intent(
										Welcome.this,
										UpdateService.class);
								updateIntent
										.putExtra(
												"app_name",
												getResources()
														.getString(
																R.string.app_name));
								startService(updateIntent);
								toMain();
							}
						})
				.setNegativeButton("back",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								toMain();
							}
						}).show();
	}
	
	
	private void initHandler() {
		
		handler = new Handler();
		handler.postDelayed(new OtherThread(animLoading), 20);
		handler.postDelayed(new OtherThread(this, Signin.class), 2020);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the client here ends location callbacks while the screen is not in the
		// foreground.
		mLocClient.stop();
	}
	@Override
	public void toMain() {
		// Does not navigate: it shows the positioning text and lets the next location fix trigger
		// the upload and the move to Main2.
		tv.setVisibility(View.VISIBLE);
		startPosition=true;
	}
	/*登录看页面跳转：定位判断*/
	private void toHome() {
		Intent intent = new Intent();
		intent.setClass(this, Main2.class);
		startActivity(intent);
		// finish() removes this screen so Back from Main2 does not return to it.
		finish();
	}
	
	public void checkGisReturn(String result,int status){
		// Status 200 opens Main2 whether ret is "0", something else or unparsable, and status 1
		// does too; any other status shows the network hint and stays here.
		if (status == 200) {
			try {
				JSONObject jb = new JSONObject(result);
				if (jb.get("ret").toString().equals("0")) {
					toHome();
				} else { // 位置未被接受也不停在欢迎页
					toHome();
				}
			} catch (JSONException e) {
				e.printStackTrace();
				toHome();
			}
		}else if(1==status){
			toHome();
		}else{
			UIHelper.myToast(this, getResources().getString(R.string.plechecknetwork), 1);
		}
	}
	
	@Override
	public void Doit(String ReturnConnection, int status) {
		// isPostgis is set only after the upload starts, so earlier replies are handled as the
		// sign-in result.
		if(isPostgis){
			checkGisReturn(ReturnConnection,status);
		}else{
			if (status == 0) {
				try {
					JSONObject jb = new JSONObject(ReturnConnection);
					if (jb.get("ret").toString().equals("0")) {
						// 保存cookie
						List<Cookie> cookies = MHttpPost.cookieStore
								.getCookies();
						// Copies each current cookie into a PreferencesCookieStore, the kind
						// checkinglogin reads to decide whether to sign in again.
						PreferencesCookieStore cookieStore1 = new PreferencesCookieStore(
								this);
						for (Cookie cookie : cookies) {
							cookieStore1.addCookie(cookie);
						}

						String userprofilestr = new JSONObject(jb.get(
								"result").toString()).get("user_profile")
								.toString();
						JSONObject userprofilejs = new JSONObject(
								userprofilestr);

						User user = User.parse(userprofilejs);
						// The profile lacks these, so the generated password and username are
						// attached for pullLoginrequest to reuse when the IMEI matches.
						user.setPassword(password);
						user.setIMEI(username);
						ControlApp.getApplication().setUser(user);

						ObjSerialization.saveObject(this, "user",
								ControlApp.getApplication().gettUser());

						SharedPreferences packageversion = getSharedPreferences(
								"packageversion", Activity.MODE_PRIVATE);
						SharedPreferences.Editor editor = packageversion.edit();
						// A failure reading the version name only skips saving it; sign-in still
						// continues to toMain.
						try {
							editor.putString("packageversionname",
									UIHelper.getVersionName(this
											.getApplicationContext()));
							editor.commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

						toMain(); // 登陆成功后定位，上传位置后跳转到主页面

					} else {
						// On a rejected sign-in toMain is not called, so no location is uploaded
						// and the screen stays.
						UIHelper.myToast(this, jb.get("msg").toString(), 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				UIHelper.myToast(this, getResources().getString(
						R.string.plechecknetwork), 1);
			}
			
		}
	}
	
	
}
