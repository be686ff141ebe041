/*
 * Shows a list of nearby gossip posts fetched over HTTP and paged by post ID. Pull-to-refresh and
 * load-more both post to mHandler and end in msgUpdate. msgUpdate reads the first and last IDs
 * from the adapter and sends them with the action and the current scope filter; its callback then
 * prepends, appends or replaces the adapter's items. onLoad runs after every reply or failure to
 * stop the list animations and update the refresh-time label and the empty-data background. A
 * broadcast receiver registered in init refreshes on "updategossip" and, on
 * "nearby.filter.gossip", swaps the scope filter and reloads from an empty list.
 */
package com.cn.welraria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlApp;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipNearby extends GossipMainBase implements LJListView.IXListViewListener,
		PopupMenu.OnMenuItemClickListener {

	/**
	 * The endpoint is the application-wide base URL plus a fixed path, read once when the activity
	 * object is constructed.
	 */
	private String url = ControlApp.getApplication().url
			+ "/api_m1/user/mobile/get/gossip/nearby";

	public static boolean firstRefresh = false;
	public static Boolean isregisterbg = false;
	public MyProgressDialog myprogressDialog;

	private int UPDATE_INIT = 1;
	private int UPDATE_FRESH = 2;
	private int UPDATE_DOWN = 3;
	private int countupdate = 0;
	private long first_id = 0, last_id = 0;
	private long lastupdateTime = 0;
	/**
	 * Sent as the "scope" parameter of every request; it starts as "both" and is replaced only by
	 * a "nearby.filter.gossip" broadcast carrying a different mode.
	 */
	private String filter = "both";

	@Override
	public void autoLoad() {
		onLoadMore();
	}

	private void init() {
		myprogressDialog = new MyProgressDialog(this);
		// Posting onFresh to the handler starts the list's pull-refresh after onCreate returns,
		// which leads to onRefresh and the first request.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListView.onFresh();
			}
		});
		IntentFilter filter = new IntentFilter();
		filter.addAction("updategossip");
		filter.addAction("nearby.filter.gossip");
		registerAppReceiver(mRefreshBroadcastReceiver, filter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
	}

	/**
	 * broadcast receive
	 */
	public BroadcastReceiver mRefreshBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("updategossip")) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mListView.onFresh();
					}
				});
			} else if (action.equals("nearby.filter.gossip")) {
				String filtermode = intent.getStringExtra("filtermode");
				// An empty mode is ignored, and an unchanged mode does nothing either, so repeated
				// broadcasts of the same filter don't reload.
				if ("".equals(filtermode))
					return;
				if (!filtermode.equals(filter)) {
					filter = filtermode;
					// Clearing before the refresh leaves the adapter empty, so msgUpdate switches
					// the action to "in" and the new scope's results replace the list instead of
					// being merged with the old ones.
					msgAdapter.clearList();
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mListView.onFresh();
						}
					});
				}
			}
		}
	};

	// 根据当前列表记录首尾说说ID，列表为空时置0
	private void setFirstLastID(int len) {
		if (len <= 0) {
			last_id = 0;
			first_id = 0;
		} else {
			first_id = msgAdapter.getItem(0).getGossip_id();
			last_id = msgAdapter.getItem(len - 1).getGossip_id();
		}
	}

	public void msgUpdate(int flag, String action) {
		// Marked busy here and cleared in onLoad, which both the success and the failure callbacks
		// call.
		Main2.setLoadingState(true);
		msgAdapter.notifyDataSetChanged();
		int len = msgAdapter.getCount();
		String Operate = action;
		// With an empty list there are no IDs to page from, so the request becomes "in" and its
		// reply replaces the list; both IDs are then sent as 0.
		if (len <= 0) {
			Operate = "in";
		}
		// A load-more keeps the previous timestamp, so the refresh-time label keeps showing when
		// the list was last refreshed.
		if (!action.equals("down"))
			lastupdateTime = System.currentTimeMillis() / 1000;

		setFirstLastID(len);
		RequestParams params = new RequestParams();
		params.add("distance", "10000");
		params.add("amount", "8");
		params.add("action", Operate);
		params.add("last_id", last_id + "");
		params.add("first_id", first_id + "");
		params.add("scope", filter);

		// The cookie store is a static shared with MHttpPost: it is created from preferences on
		// first use and reused afterwards, so session cookies go with every request.
		if (MHttpPost.cookieStore == null) {
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(
					this);
			MHttpPost.cookieStore = cookieStore;
		}
		client.setCookieStore(MHttpPost.cookieStore);
		final String curOperate = Operate;
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String res = "";
					try {
						res = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e1) {
						Log.d("errot", "byte to string error"
								+ getClass().toString());
						e1.printStackTrace();
					}
					JSONObject jb = null;
					try {
						jb = new JSONObject(res);
					} catch (JSONException e2) {
						e2.printStackTrace();
					}
					if (jb != null) {
						List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
						try {
							// Counts reply entries newer than the first_id captured when the
							// request was built. Example: first_id 120 and reply IDs 123, 121, 118
							// give 2, which setCount shows; with an empty list first_id is 0, so
							// every positive ID counts.
							countupdate = 0;
							if (jb.get("ret").toString().equals("0")) {
								JSONObject resultjson = new JSONObject(jb.get(
										"result").toString());
								JSONArray gossip = new JSONArray(resultjson
										.get("gossip").toString());
								for (int i = 0; i < gossip.length(); i++) {
									JSONObject myjObject = gossip
											.getJSONObject(i);
									GossipEntity gossipEntity = GossipEntity
											.parse(myjObject);
									tmpGossips.add(gossipEntity);
									if (gossipEntity.getGossip_id() > first_id)
										countupdate++;
								}
								// 刷新：新数据插到列表顶部
								if (curOperate == "up") {
									msgAdapter.addAllGossip(0, tmpGossips);
								} else if (curOperate == "down") {
									// 加载更多：追加到列表末尾
									msgAdapter.addAllGossip(tmpGossips);
								} else {
									msgAdapter.clearList();
									msgAdapter.addAllGossip(tmpGossips);
								}
								// 通知更新
								msgAdapter.notifyDataSetChanged();
								mListView.setCount(countupdate + "");
							} else {
								// A non-zero ret shows the server's result text as a toast and
								// leaves the list unchanged.
								UIHelper.myToast(GossipNearby.this, jb.get(
										"result").toString(),
										Toast.LENGTH_LONG);
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
					myprogressDialog.hideprogress();
				}
				onLoad();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				error.printStackTrace();
				onLoad();
			}
		});
		// Only UPDATE_INIT shows the dialog; onRefresh and onLoadMore pass other flags, so their
		// requests run without it.
		if (flag == UPDATE_INIT) {
			myprogressDialog.showprogress(getResources().getString(R.string.prompt), getResources().getString(R.string.loading));
		}
	}

	/**
	 * 查看 是否 显示 无数据的背景
	 * 
	 */
	private void ShowNoDataBG() {
		if (msgAdapter.getCount() <= 0)
			ly_nodata.setVisibility(View.VISIBLE);
		else
			ly_nodata.setVisibility(View.INVISIBLE);
	}

	/**
	 * 停止刷新或加载动画
	 * 
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(CommMethod.friendly_time(this, lastupdateTime));
		ShowNoDataBG();
		Main2.setLoadingState(false);
	}

	/**
	 * Both paging entry points post to mHandler, so msgUpdate runs later on the handler's thread
	 * rather than inside the list's callback.
	 */
	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				msgUpdate(UPDATE_FRESH, "up");
			}
		});
	}

	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				msgUpdate(UPDATE_DOWN, "down");
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		UIHelper.showQuit(this);
		return true;
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mRefreshBroadcastReceiver);
	}
}
