/*
 * Shows the gossip app's menu screen. Each row opens another screen through UIHelper, except the
 * version row, which posts a check-update request. Doit turns the reply's ret code into a toast,
 * an optional update dialog or a forced one. Both dialogs start UpdateService after the download
 * URL has been stored in its static down_url. onResume rereads the unread count from DBHelper and
 * the map-viewed flag from the application object on every return to the screen. onGenerateGossip
 * publishes lines of a bundled text resource with random coordinates.
 */
package com.cn.welraria;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.greendao.DBHelper;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.update.UpdateService;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class GossipMenu2 extends GossipMainBase implements View.OnClickListener,
		MDoit {
	private LinearLayout ly_sessionlist;
	private LinearLayout ly_gossip_my;
	private LinearLayout ly_gossip_myjoin;
	private LinearLayout ly_version_name;
	private LinearLayout ly_open_market;
	private LinearLayout ly_about;
	private LinearLayout ly_gossip_travel;
	private LinearLayout ly_quit;
	private LinearLayout ly_feedback;
	/**
	 * Public and static, so these badge views are reachable without an instance; initView hides
	 * both and onResume decides whether each shows.
	 */
	public static TextView poppop;
	public static TextView mapmeiriyizhong;
	private LinearLayout ll_clearcache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_sc_gossip_menu);
		initView();
	}

	/**
	 * Binds every row and gives each this activity as click listener, so onClick dispatches by
	 * view id.
	 */
	private void initView() {
		mapmeiriyizhong = (TextView) findViewById(R.id.mapmeiriyizhong);
		mapmeiriyizhong.clearAnimation();
		mapmeiriyizhong.setVisibility(View.GONE);

		ly_feedback = (LinearLayout) findViewById(R.id.ly_feedback);
		ly_sessionlist = (LinearLayout) findViewById(R.id.ly_sessionlist);
		ly_gossip_my = (LinearLayout) findViewById(R.id.ly_gossip_my);
		ly_gossip_myjoin = (LinearLayout) findViewById(R.id.ly_gossip_myjoin);
		ly_version_name = (LinearLayout) findViewById(R.id.ly_version_name);
		ly_open_market = (LinearLayout) findViewById(R.id.ly_open_market);
		ly_about = (LinearLayout) findViewById(R.id.ly_about);
		ly_gossip_travel = (LinearLayout) findViewById(R.id.ly_gossip_travel);
		ly_quit = (LinearLayout) findViewById(R.id.ly_quit);
		
		poppop = (TextView) findViewById(R.id.poppop);
		poppop.clearAnimation();
		poppop.setVisibility(View.INVISIBLE);

		ly_feedback.setOnClickListener(this);
		ly_sessionlist.setOnClickListener(this);
		ly_gossip_travel.setOnClickListener(this);
		ly_gossip_myjoin.setOnClickListener(this);
		ly_gossip_my.setOnClickListener(this);
		ly_version_name.setOnClickListener(this);
		ly_open_market.setOnClickListener(this);
		ly_about.setOnClickListener(this);
		ly_quit.setOnClickListener(this);
	}
	
	/**
	 * Publishes at most ten lines, one per entry of opers, and stops early at the end of the
	 * resource. Each line gets a fresh random point.
	 */
	public void onGenerateGossip(View v){
		String opers[] = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10" };
		Resources res = this.getResources();
		InputStream raw_in = res.openRawResource(R.raw.randow);

		InputStreamReader in_reader = null;
		try {
			in_reader = new InputStreamReader(raw_in, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BufferedReader buffer_reader = new BufferedReader(in_reader);
		StringBuffer sb = new StringBuffer("");
		String content = "";
		for (int i = 0; i < opers.length; i++) {
			Random r = new Random();
			// x falls in [21, 47) and y in [80, 130); a nextDouble of 0.5 gives x = 34.0 and y =
			// 105.0.
			double x = 21.0 + 26 * r.nextDouble();
			double y = 80.0 + 50 * r.nextDouble();
			// Coordinates followed by empty fields, e.g. 34.0,105.0,,,,,,, with seven commas after
			// y.
			String gis = x + "," + y + "," + "" + "," + "" + "," + "" + "," + ""
					+ "," + "" + "," + "" + ",";
			try {
				content = buffer_reader.readLine();
				// A null line means the resource has fewer than ten lines, and the loop ends
				// there.
				if (null == content)
					break;
				// An IOException on one line is printed and the loop carries on with the next
				// iteration.
				UIHelper.GossipPub(this, content, gis);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			raw_in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
	
		// Dispatches on the id of the clicked row; any id not listed reaches default and does
		// nothing.
		switch (v.getId()) {
		case R.id.ly_gossip_travel:
			// The travel screen is opened through mHandler, so the launch runs after this click
			// callback returns rather than inside it.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					UIHelper.toGossipTravel(GossipMenu2.this);
				}
			});
			break;
		case R.id.ly_sessionlist:
			UIHelper.toSessionList(this);
			break;
		case R.id.ly_gossip_my:
			UIHelper.toGossipMy(this);
			break;
		case R.id.ly_gossip_myjoin:
			UIHelper.toGossipMyJoin(this);
			break;
		case R.id.ly_version_name:
			// If reading the version name throws, versionname stays empty and no request is sent.
			String versionname = "";
			try {
				versionname = UIHelper.getVersionName(this);

			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!"".equals(versionname)) {
				// Sends platform and version to the update endpoint with a progress indicator;
				// Doit below reads the reply codes.
				MAsyncHttpClient client = new MAsyncHttpClient(this);
				client.setUrl(Constants.CHECKUPDATE_URL);
				client.addParams("platform", "android");
				client.addParams("version", versionname);
				client.setProgressneedshow(true);
				client.start();
			}
			break;
		case R.id.ly_feedback:
			UIHelper.toFeedBack(this);
			break;

		case R.id.ly_open_market:
			UIHelper.openAppInMarket(this);
			break;
		case R.id.ly_about:
			UIHelper.toAboutPage(this);
			break;
		case R.id.ly_quit:
			UIHelper.showQuit(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		// Only an HTTP 200 reply is read, and any other status does nothing. A body that is not
		// JSON leaves jb null and is ignored. A missing ret leaves ret empty, which falls to the
		// last branch.
		if (status == 200) {
			JSONObject jb = null;
			try {
				jb = new JSONObject(ReturnConnection);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (jb != null) {
				String ret = "";
				try {
					ret = jb.get("ret").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// ret 0, 4003 and any unknown code all toast alreadylatest. 4002 offers an
				// optional update and 4001 forces one.
				if (ret.equals("0")) {
					UIHelper.myToast(
							GossipMenu2.this,
							GossipMenu2.this.getResources().getString(
									R.string.alreadylatest), 0);
				} else if (ret.equals("4002")) {
					JSONObject urlJsonObject = null;
					try {
						urlJsonObject = new JSONObject(jb.get("result")
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (urlJsonObject != null) {
						try {
							// The URL is stored in UpdateService's static down_url before the
							// dialog shows, so it is already set when the dialog starts the
							// service.
							UpdateService.down_url = urlJsonObject.get("url")
									.toString();
							Log.d("updateurl", UpdateService.down_url + "");
							ShowUpdatesTips();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else if (ret.equals("4003")) {
					UIHelper.myToast(
							GossipMenu2.this,
							GossipMenu2.this.getResources().getString(
									R.string.alreadylatest), 0);
				} else if (ret.equals("4001")) {
					JSONObject urlJsonObject = null;
					try {
						urlJsonObject = new JSONObject(jb.get("result")
								.toString());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (urlJsonObject != null) {
						try {
							// Same parsing as the 4002 branch, but it leads to the dialog that
							// cannot be dismissed.
							UpdateService.down_url = urlJsonObject.get("url")
									.toString();
							Log.d("updateurl", UpdateService.down_url + "");
							ShowUpdatesForce();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					UIHelper.myToast(
							GossipMenu2.this,
							GossipMenu2.this.getResources().getString(
									R.string.alreadylatest), 0);
				}

			}

		}

	}
	
	// Optional update: the user may download now or go back
	public void ShowUpdatesTips() {
		// Starting the service passes only app_name as an extra; the download URL travels through
		// the static down_url set in Doit.
		new AlertDialog.Builder(GossipMenu2.this)
				.setTitle("software update ?")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(GossipMenu2.this,
								UpdateService.class);
						updateIntent
								.putExtra("app_name", getResources().getString(
										R.string.app_name));
						startService(updateIntent);
					}
				}).setNegativeButton("back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	 * Unlike ShowUpdatesTips, this dialog offers no negative button, and Back does not close it.
	 */
	public void ShowUpdatesForce() {
		// Pressing yes starts UpdateService just as in ShowUpdatesTips and closes the dialog,
		// which is the only way out of it.
		new AlertDialog.Builder(GossipMenu2.this)
				.setTitle("software update")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setCancelable(false)
				.setPositiveButton("yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent updateIntent = new Intent(GossipMenu2.this,
								UpdateService.class);
						updateIntent
								.putExtra("app_name", getResources().getString(
										R.string.app_name));
						startService(updateIntent);
					}
				}).show();
	}

	/**
	 * Empty override: this screen loads nothing automatically.
	 */
	@Override
	public void autoLoad() {
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the screen, so the unread count is reread from the database each
		// time.
		DBHelper helper = DBHelper.getInstance(GossipMenu2.this);
		long size = helper.getUnreadCount();
		// A count of 0 hides the badge with GONE; a count of 3 shows "3".
		if (size > 0) {
			poppop.setText(size + "");
			poppop.setVisibility(View.VISIBLE);
		} else {
			poppop.setVisibility(View.GONE);
		}

		// The map indicator stays visible until the application reports the map as viewed.
		if (ControlApp.getApplication().getMapisViewed()) {
			
			mapmeiriyizhong.setVisibility(View.GONE);

		} else {

			mapmeiriyizhong.setVisibility(View.VISIBLE);
		}
	}
}
