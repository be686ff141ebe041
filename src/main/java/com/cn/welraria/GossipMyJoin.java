/*
 * Lists the gossips the user joined in a pull-to-refresh list backed by a static list shared with
 * the adapter. msgUpdate posts one page request whose action is "in" (fill an empty list), "up"
 * (newer rows) or "down" (older rows). It sends the static first_id and last_id cursors along. The
 * reply is parsed and filtered against those cursors, then prepended, appended or swapped in
 * whole. The cursors are updated afterwards, and onLoad stops the list's indicators. A
 * context-menu delete sends a request and keeps the row's gossip id, and Doit removes that row
 * when the reply reports success.
 */
package com.cn.welraria;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.cn.welraria.adapter.GossipMyJoinAdapter;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.PreferencesCookieStore;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipMyJoinEntity;
import com.cn.welraria.interfacee.MDoit;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.utils.MHttpPost;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipMyJoin extends GossipBase implements LJListView.IXListViewListener,
		MDoit, AbsListView.OnScrollListener {
	private Handler mHandler;
	/**
	 * One client serves every list request; its cookie store is set to the shared
	 * MHttpPost.cookieStore before each post.
	 */
	private AsyncHttpClient client = new AsyncHttpClient();
	/**
	 * The list and the paging ids are static, so they are shared by every instance and outlive the
	 * activity. init empties the list through the adapter and clears the ids.
	 */
	private static List<GossipMyJoinEntity> gossipData = new ArrayList<GossipMyJoinEntity>();

	private GossipMyJoinAdapter msgAdapter;

	private String url = Constants.IMEI_GETGOSSIPMYJOIN_URL;

	private LinearLayout ly_nodata_wocanyu;

	/**
	 * Flags passed to msgUpdate; only UPDATE_INIT changes anything there, by showing the progress
	 * dialog.
	 */
	private int UPDATE_INIT = 1;
	private int UPDATE_FRESH = 2;
	private int UPDATE_DOWN = 3;

	public static boolean firstRefresh = false;

	/**
	 * Paging cursors taken from server replies, where -1 means none received yet. first_id changes
	 * only on "up" or "in". last_id changes when a reply other than "up" sends a non-null value.
	 */
	private static int first_id = -1;
	private static int last_id = -1;
	private static int sliced_first_id = -1;

	/**
	 * Gossip id of a delete waiting for its reply, or -1 when none is pending. Doit always
	 * resets it.
	 */
	private int deleteGossipid = -1;

	/**
	 * latestid is the id of the top row before a reply is merged. countupdate counts reply items
	 * with a larger id, and the count is shown through setCount.
	 */
	private int latestid = -1;
	private int countupdate = 0;

	/**
	 * Time in seconds of the last "in" or "up" request, shown as the list's refresh time.
	 */
	private long lastupdatetime;

	/**
	 * Ids of the context menu items, numbered from Menu.FIRST.
	 */
	private static final int ITEM_DELETE = Menu.FIRST;
	private static final int ITEM_BOOKMARK = Menu.FIRST + 1;
	private static final int ITEM_FORWARD = Menu.FIRST + 2;

	public LJListView mListView;

	public MyProgressDialog myprogressDialog;

	/**
	 * Must run before anything uses mHandler, msgAdapter or mListView; onCreate calls it right
	 * after setContentView.
	 */
	private void init() {
		ly_nodata_wocanyu = (LinearLayout) findViewById(R.id.ly_nodata_wocanyu);

		myprogressDialog = new MyProgressDialog(this);

		mListView = (LJListView) findViewById(R.id.xLJListView);
		mListView.setPullLoadEnable(true, "共五条数据");
		msgAdapter = new GossipMyJoinAdapter(this, gossipData);
		msgAdapter.clearList();
		// ids left by an earlier screen would filter its rows out of this one's replies
		first_id = last_id = sliced_first_id = -1;
		mListView.setAdapter(msgAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnItemClickListener(itemClickListener);
		mListView.setOnScrollListener(this);

		mHandler = new Handler();
	}

	@Override
	public void gotoChat(View v) {
		// The view's tag must hold the row's Integer index in the adapter. The chat opens from
		// this user to that gossip's author, carrying the gossip id and text.
		int index = (Integer) v.getTag();
		GossipMyJoinEntity curGossip = msgAdapter.getItem(index);
		long gossipid = curGossip.getGossip_id();
		String from = usercode;
		String to = curGossip.getUserCode();

		String Gossip = curGossip.getContent();
		UIHelper.toChat(this, from, to, gossipid, Gossip);
	}

	private void ShowNoDataBG(String action) {
		// The placeholder shows only when the adapter holds no rows.
		if (msgAdapter.getCount() <= 0) {
			ly_nodata_wocanyu.setVisibility(View.VISIBLE);
		} else {
			ly_nodata_wocanyu.setVisibility(View.INVISIBLE);
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Position 0 is the header row. With 5 items, position = 3 selects item 2. The adapter
			// must not be empty, or the modulo divides by zero.
			int pos = (position - 1) % msgAdapter.getCount();
			GossipMyJoinEntity curGossip = msgAdapter.getItem(pos);

			int gossipid = curGossip.getGossip_id();
			toMsgDetail(gossipid);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lj_main_myjoingossip);
		init();

		// The refresh is posted so it runs after onCreate returns; mHandler exists only once init
		// has run.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				mListView.onFresh();
			}
		});

		mListView.setOnCreateContextMenuListener(MenuLis);
		ly_nodata_wocanyu.setVisibility(View.INVISIBLE);
	}

	/**
	 * Posts one page request and merges the reply into the adapter asynchronously. flag only
	 * decides the progress dialog, while action chooses the paging.
	 */
	public void msgUpdate(final int flag, final String action) {
		RequestParams params = new RequestParams();
		// Every request uses a fixed distance of 2000 and a page size of 15.
		params.add("distance", "2000");
		params.add("amount", "15");
		// Only a load-more sends the last_id cursor; other actions send it empty. first_id is sent
		// with every action.
		if (action == "down") {
			params.add("last_id", last_id + "");
		} else {
			params.add("last_id", "");
		}
		final String operate;
		// An empty list turns any action into "in", which replaces the list and stamps
		// lastupdatetime; when rows are present, only "up" stamps it.
		if (msgAdapter.getCount() <= 0) {
			operate = "in";
			params.add("action", operate);
			lastupdatetime = System.currentTimeMillis() / 1000;
		} else {
			operate = action;
			params.add("action", action);
			if (operate.equals("up")) {
				lastupdatetime = System.currentTimeMillis() / 1000;
			}
		}
		params.add("first_id", first_id + "");
		// The cookie store is created once, on first use, and then shared through the static
		// MHttpPost.cookieStore.
		if (MHttpPost.cookieStore == null) {
			PreferencesCookieStore cookieStore = new PreferencesCookieStore(
					this);
			MHttpPost.cookieStore = cookieStore;
		}
		client.setCookieStore(MHttpPost.cookieStore);
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String res = "";
					try {
						// If decoding fails, res stays empty, the JSON parse fails and nothing is
						// merged, but onLoad still runs.
						res = new String(responseBody, "UTF-8");
					} catch (UnsupportedEncodingException e) {
						Log.d("errot",
								"byte to string error" + getClass() + "");
						e.printStackTrace();
					}

					JSONObject jb = null;
					try {
						jb = new JSONObject(res);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					if (jb != null) {
						List<GossipMyJoinEntity> tmpGossips = new ArrayList<GossipMyJoinEntity>();
						String ret = "";
						try {
							if (msgAdapter.getCount() > 0) {
								latestid = msgAdapter.getItem(0)
										.getGossip_id();
							} else {
								latestid = -1;
							}

							countupdate = 0;

							ret = jb.get("ret").toString();
							if (ret.equals("0")) {
								JSONObject resultjson = new JSONObject(jb.get(
										"result").toString());
								JSONArray gossip = new JSONArray(resultjson
										.get("comment_list").toString());
								int i = 0;
								for (i = 0; i < gossip.length(); i++) {
									JSONObject myjObject = gossip
											.getJSONObject(i);

									GossipMyJoinEntity gossipEntity = GossipMyJoinEntity
											.Parse(myjObject);
									tmpGossips.add(gossipEntity);
									// Counted before filtering: with a top row id of 40 and reply
									// ids 45, 42, 38, countupdate is 2. On an empty list latestid
									// is -1, so every item counts.
									if (gossipEntity.getGossip_id() > latestid) {
										countupdate++;
									}
								}
								// ============过滤出不同的范围数据 begin==============//
								HashMap<Integer, GossipMyJoinEntity> map = new LinkedHashMap<Integer, GossipMyJoinEntity>();
								for (i = 0; i < tmpGossips.size(); i++) {
									if (tmpGossips.get(i).getGossip_id() != last_id
											&& tmpGossips.get(i).getGossip_id() != first_id
											&& tmpGossips.get(i).getGossip_id() != sliced_first_id) {
										map.put(tmpGossips.get(i).getGossip_id(),
												tmpGossips.get(i));
									}
								}
								tmpGossips.clear();
								// Keys keep the server's order. The first
								// key becomes sliced_first_id and is filtered out of the next
								// reply.
								Iterator it = map.keySet().iterator();
								if (it.hasNext()) {
									sliced_first_id = (Integer) it.next();
									tmpGossips.add(map.get(sliced_first_id));
								}
								while (it.hasNext()) {
									int key = (Integer) it.next();
									tmpGossips.add(map.get(key));
								}
								// ==========end===============//

								if (operate == "up") {
									msgAdapter.addAllGossip(0, tmpGossips);
								} else if (operate == "down") {
									msgAdapter.addAllGossip(tmpGossips);
								} else {
									msgAdapter.clearList();
									msgAdapter.addAllGossip(tmpGossips);
								}
								msgAdapter.updateGossip();
								mListView.setCount(countupdate + "");
								// After an "up" reply last_id is kept as it was; a JSON null also
								// leaves the cursor unchanged.
								if (operate != "up" && !resultjson.get("last_id").toString()
										.equals("null")) {
									last_id = (Integer) resultjson.get("last_id");
								}
								// This tests action, not operate. An "up" request on an empty list
								// becomes "in" yet still updates first_id, while a "down" request
								// on an empty list does not.
								if (action == "up" || action == "in") {
									if (!resultjson.get("first_id").toString()
											.equals("null")) {
										first_id = (Integer) resultjson
												.get("first_id");
									}
								}
							} else {
								// Any ret other than 0 shows the reply's result text as a long
								// toast.
								UIHelper.myToast(GossipMyJoin.this, jb.get(
										"result").toString(), Toast.LENGTH_LONG);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The progress dialog is dismissed only on a 200 reply.
					myprogressDialog.dismissprogress();
				}
				// onLoad runs on every success callback whatever the status, so the refresh and
				// load-more indicators stop.
				onLoad(action);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Log.e("get nearby gossip", "get nearby gossip error");
				error.printStackTrace();
				// Failure also calls onLoad, so the pull indicators stop and the empty placeholder
				// is rechecked.
				onLoad(action);
			}
		});
		if (flag == UPDATE_INIT) {
			myprogressDialog.showprogress("提示", "正在加载，请稍后...");
		}
	}

	private void onLoad(String action) {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// Shows lastupdatetime, in seconds, through friendly_time.
		mListView.setRefreshTime(CommMethod.friendly_time(GossipMyJoin.this,
				lastupdatetime));
		ShowNoDataBG(action);
	}

	@Override
	public void onRefresh() {
		// Pull-down refresh asks for newer rows with action "up".
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				msgUpdate(UPDATE_FRESH, "up");
			}
		});
	}

	@Override
	public void onLoadMore() {
		// Load-more asks for older rows after a 100 ms delay, with action "down" and the last_id
		// cursor.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				msgUpdate(UPDATE_DOWN, "down");
			}
		}, 100);
	}

	/**
	 * Reply to the delete request. On ret "0" the row of the stored gossip id is removed.
	 */
	@Override
	public void Doit(String ReturnConnection, int status) {
		Log.v("ReturnConnection", ReturnConnection);
		if (200 == status) {
			try {
				JSONObject jb = new JSONObject(ReturnConnection);
				String ret = jb.get("ret").toString();
				if (ret.equals("0")) {
					// The row is found by id, so it is removed even if refreshes moved it; if it
					// is already gone, nothing changes.
					for (int i = 0; i < msgAdapter.getCount(); i++) {
						if (msgAdapter.getItem(i).getGossip_id() == deleteGossipid) {
							Log.d("recv", ReturnConnection);
							msgAdapter.remove(i);
							break;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d("json error", getClass() + "");
			}
		}
		deleteGossipid = -1;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options item shows the quit prompt and reports the event as handled.
		UIHelper.showQuit(this);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("A", "onStart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("A", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("A", "onPause");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("A", "onPause");
	}

	View.OnCreateContextMenuListener MenuLis = new View.OnCreateContextMenuListener() {
		@Override
		public void onCreateContextMenu(ContextMenu menu, View v,
				ContextMenu.ContextMenuInfo menuInfo) {
			menu.setHeaderTitle("操作");
			menu.add(0, ITEM_DELETE, 0, "删除");
			menu.add(0, ITEM_BOOKMARK, 0, "收藏");
			menu.add(0, ITEM_FORWARD, 0, "转发");
		}
	};

	@Override
	public boolean onContextItemSelected(MenuItem menuItem) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) menuItem
				.getMenuInfo();

		// the list has a header row, so shift the position by one
		int index = menuInfo.position - 1;

		switch (menuItem.getItemId()) {
		case ITEM_DELETE:
			// one delete at a time, as Doit keeps a single pending id
			if (-1 != deleteGossipid) {
				break;
			}
			// Doit receives this request's reply and uses the id stored just below.
			MAsyncHttpClient client = new MAsyncHttpClient(this);
			client.setUrl(Constants.LIKEDELETEGOSSIP_URL);
			client.addParams("gossip_id", ""
					+ msgAdapter.getItem(index).getGossip_id());
			client.start();
			// The gossip id, not the adapter index, which a refresh shifts meanwhile.
			deleteGossipid = msgAdapter.getItem(index).getGossip_id();
			break;
		// Bookmark and forward only toast their own titles.
		case ITEM_BOOKMARK:
			UIHelper.myToast(GossipMyJoin.this, "收藏", Toast.LENGTH_SHORT);
			break;
		case ITEM_FORWARD:
			UIHelper.myToast(GossipMyJoin.this, "转发", Toast.LENGTH_SHORT);
			break;
		}
		// Returns true for every item, including ids that match no case.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			view.getLastVisiblePosition();
			view.getCount();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}
}
