/*
 * Shows the list of top posts, fetched through UIHelper.toGetTopPost, whose reply arrives in Doit.
 * onRefresh and onLoadMore record the pending action in curActionID and send the last_ts cursor
 * together with the scope filter. parseTopPost reads the posts and the new last_ts, clears the
 * adapter first only when the pending action was a refresh, and then appends. Doit routes replies
 * to a row deletion to the base class; otherwise it parses, shows a toast on a network error and
 * calls onLoad to stop the list animations. A broadcast receiver refreshes on "updategossip" and
 * reloads when the scope filter changes.
 */
package com.cn.welraria;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipTopPost extends GossipMainBase implements LJListView.IXListViewListener,
		MDoit {

	public static boolean firstRefresh = false;
	public static Boolean isregisterbg = false;
	public MyProgressDialog myprogressDialog;

	/**
	 * Page size sent with both refresh and load-more requests.
	 */
	private final int loadamount = 20;
	private long lastupdateTime = 0;
	private String filter = "both";
	/**
	 * Paging cursor returned by the server; it is empty until the first successful reply and is
	 * replaced by every successful parse.
	 */
	private String last_ts = "";

	private final int action_in = 1, action_down = 2;

	/**
	 * 4 means no request is in progress, since it matches neither action_in nor action_down.
	 * parseTopPost resets it to 4 after a successful parse.
	 */
	private int curActionID = 4;

	@Override
	public void autoLoad() {
		onLoadMore();
	}

	private void init() {
		myprogressDialog = new MyProgressDialog(this);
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
				if ("".equals(filtermode))
					return;
				if (!filtermode.equals(filter)) {
					filter = filtermode;
					// The adapter is emptied before the refresh, so the old scope's posts
					// disappear even while the new request is pending.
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

	public void onRefresh() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Main2.setLoadingState(true);
				lastupdateTime = System.currentTimeMillis() / 1000;
				// Recorded before the request so parseTopPost knows to clear the list when the
				// reply arrives.
				curActionID = action_in;
				// Refresh sends "in" together with the current last_ts, and the filter as scope.
				UIHelper.toGetTopPost(GossipTopPost.this, loadamount, "in", "",
						last_ts, filter);
			}
		});
	}

	public void onLoadMore() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Main2.setLoadingState(true);
				// A load-more leaves lastupdateTime alone, so the refresh-time label keeps the
				// time of the last refresh.
				curActionID = action_down;
				UIHelper.toGetTopPost(GossipTopPost.this, loadamount, "down",
						"", last_ts, filter);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every options item opens the quit prompt and is reported as handled.
		UIHelper.showQuit(this);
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

	private void parseTopPost(String result) {
		JSONObject jb = null;
		try {
			jb = new JSONObject(result);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}
		if (jb != null) {
			List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
			try {
				if (jb.get("ret").toString().equals("0")) {
					JSONObject resultjson = new JSONObject(jb.get("result")
							.toString());
					JSONArray gossip = new JSONArray(resultjson.get("gossip")
							.toString());
					for (int i = 0; i < gossip.length(); i++) {
						JSONObject myjObject = gossip.getJSONObject(i);
						GossipEntity gossipEntity = GossipEntity
								.parse(myjObject);
						tmpGossips.add(gossipEntity);
					}

					// 设置last_ts
					last_ts = resultjson.optString("last_ts", "");

					// A refresh replaces the list; a load-more appends to it.
					if (curActionID == action_in) {
						msgAdapter.clearList();
					}
					curActionID = 4;
					msgAdapter.addAllGossip(tmpGossips);
					// 通知更新
					msgAdapter.notifyDataSetChanged();
				} else {
					// A non-zero ret shows the server's result text and leaves both the list and
					// the cursor unchanged.
					UIHelper.myToast(GossipTopPost.this,
							jb.get("result").toString(), Toast.LENGTH_LONG);
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
			}
		}
	}

	@Override
	public void Doit(String result, int status) {
		// The reply to a delete from the row menu goes to the base, which removes the row.
		if (isGossipDelete) {
			super.Doit(result, status);
			return;
		}
		// Any status other than 200 shows the network error toast; onLoad then stops the
		// animations in either case.
		if (status == 200) {
			parseTopPost(result);
		} else {
			UIHelper.myToast(this, getResources().getString(R.string.errornetwork), Toast.LENGTH_SHORT);
		}
		onLoad();
	}
}
