/*
 * Shows gossip posts around a travel location passed in through the launching intent, paged by
 * post ID and sending the place's coordinates with each request. init builds the list view,
 * adapter and listeners. onResume reads travelPlace and, when it is present, starts a
 * pull-refresh; onRefresh and onLoadMore then post msgUpdate to the handler. msgUpdate's callback
 * prepends, appends or replaces the adapter's items, and onLoad stops the animations and toggles
 * the empty-data view. Doit handles the reply to a delete request and removes the row only when
 * the server reports success.
 */
package com.cn.welraria;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.welraria.adapter.GossipAdapter;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.entity.ReqMapSendTravelPubEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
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

public class GossipTravel extends GossipBase implements LJListView.IXListViewListener,
		MDoit, AbsListView.OnScrollListener {

	private String url = Constants.IMEI_GET_GOSSIP_ROAM_URL;
	public MyProgressDialog myprogressDialog;

	private int UPDATE_INIT = 1;
	private int UPDATE_FRESH = 2;
	private int UPDATE_DOWN = 3;
	/**
	 * IDs start at -1, but setFirstLastID overwrites first_id and last_id before any request, and
	 * each success callback sets latestid from first_id.
	 */
	private int latestid = -1, first_id = -1, last_id = -1, countupdate = 0;
	private long lastupdateTime = 0;

	private LinearLayout ly_travelgossipnodata;

	/**
	 * Static, so it is shared across instances; onResume overwrites it from the intent.
	 */
	private static ReqMapSendTravelPubEntity travelPlace;

	private void init() {
		mListView = (LJListView) findViewById(R.id.xLJListView);
		ly_travelgossipnodata = (LinearLayout) findViewById(R.id.ly_travelgossipnodata);
		mListView.setPullLoadEnable(true, "共五条数据");
		// The adapter wraps gossipList from the base class, so the list view shows that list's
		// contents.
		msgAdapter = new GossipAdapter(this, gossipList);
		mListView.setAdapter(msgAdapter);
		mListView.setPullRefreshEnable(true);

		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(this);
		// 注册对话框
		mListView.setOnCreateContextMenuListener(MenuLis);
		// 消息列表item项点击事件代码部分
		mListView.setOnItemClickListener(itemClickListener);
	}

	public void toPubGossip(View v) {
		// Passes the current travelPlace to the publish screen, so a new post targets the same
		// place that is being viewed.
		UIHelper.toGossipTravelPub(this, travelPlace);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Android requires requestWindowFeature before setContentView and throws otherwise; here
		// it also runs before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lj_gossiptravel);
		// The dialog is created before init, so msgUpdate can use it once a refresh starts.
		myprogressDialog = new MyProgressDialog(this);
		init();
	}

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
		msgAdapter.notifyDataSetChanged();
		int len = msgAdapter.getCount();
		String Operate = action;
		// With an empty list the action becomes "in" and both IDs are sent as 0, so the reply
		// replaces the list.
		if (len <= 0) {
			Operate = "in";
		}
		// Tested against Operate, so a load-more on an empty list, which becomes "in", also
		// updates the refresh time.
		if (!Operate.equals("down"))
			lastupdateTime = System.currentTimeMillis() / 1000;
		setFirstLastID(len);
		RequestParams params = new RequestParams();
		params.add("distance", "10000");
		params.add("amount", "8");
		params.add("last_id", last_id + "");
		params.add("action", Operate);
		params.add("first_id", first_id + "");

		// The location comes from travelPlace on every request, so travelPlace must be set before any
		// refresh runs.
		params.add("latitude", String.valueOf(travelPlace.getLatitude()));
		params.add("longitude", String.valueOf(travelPlace.getLongitude()));
		// Shared static cookie store, created from preferences once and reused so the session
		// cookie goes with each request.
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
							// Snapshots the top ID this request was built from. Example: latestid
							// 40 and reply IDs 42, 41, 39 make countupdate 2, which setCount
							// shows; an empty list gives 0, so every positive ID counts.
							latestid = first_id;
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
									if (gossipEntity.getGossip_id() > latestid)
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
								// leaves the list as it was.
								UIHelper.myToast(GossipTravel.this, jb.get(
										"result").toString(),
										Toast.LENGTH_LONG);
							}
						} catch (JSONException e2) {
							e2.printStackTrace();
						}
					}
					// Dismissed only for status 200; onLoad runs on every success and failure
					// callback.
					myprogressDialog.dismissprogress();
				}
				onLoad();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("get nearby gossip", "get nearby gossip error");
				error.printStackTrace();
				onLoad();
			}
		});
		// Only UPDATE_INIT shows the dialog; refresh and load-more pass other flags.
		if (flag == UPDATE_INIT) {
			myprogressDialog.showprogress("提示", "正在加载，请稍后...");
		}
	}

	/**
	 * 查看 是否 显示 无数据的背景
	 * 
	 */
	private void ShowNoDataBG() {
		if (msgAdapter.getCount() <= 0)
			ly_travelgossipnodata.setVisibility(View.VISIBLE);
		else
			ly_travelgossipnodata.setVisibility(View.INVISIBLE);
	}

	/**
	 * 停止刷新或加载动画
	 * 
	 */
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// lastupdateTime is in seconds and is formatted by the app's friendly time helper.
		mListView.setRefreshTime(CommMethod.friendly_time(this,lastupdateTime));
		ShowNoDataBG();
	}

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
	public void Doit(String ReturnConnection, int status) {
		try {
			// A row is removed only when the status is 200, ret is "0" and a deletion is pending;
			// a reply that isn't JSON is logged and removes nothing.
			if (200 == status
					&& new JSONObject(ReturnConnection).get("ret").toString()
							.equals("0") && -1 != deleteGossipid) {
				Log.d("recv", ReturnConnection);
				removeGossip(deleteGossipid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d("json error", getClass().toString());
		}
		// Reset in every case, including JSON errors, so each reply settles at most one pending
		// deletion.
		deleteGossipid = -1;
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// travelPlace is re-read on each resume, so every return to the foreground starts a new
		// refresh.
		Intent intent = getIntent();
		// getIntent returns the intent that started the activity, so the same place is read on
		// each resume.
		travelPlace = (ReqMapSendTravelPubEntity) intent
				.getSerializableExtra(getResources().getString(
						R.string.mapsendtravelpub));
		if (travelPlace == null) {
			// Without travelPlace no refresh is started, because msgUpdate needs its coordinates, and
			// the user can neither pull for one nor load more.
			UIHelper.myToast(GossipTravel.this, "不支持漫游功能", Toast.LENGTH_SHORT);
			mListView.setPullRefreshEnable(false);
			mListView.setPullLoadEnable(false, "共五条数据");
		} else {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mListView.onFresh();
				}
			});

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			view.getLastVisiblePosition();
			view.getCount();
		}
	}
}
