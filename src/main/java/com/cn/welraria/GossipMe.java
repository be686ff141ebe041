/*
 * Own-gossip list as a standalone activity. It inflates its own layout, wires the list view and
 * adapter, then requests seven entries at a time and merges each reply in Doit. A full fetch sets
 * isneedclear so its reply replaces the list, while a fetch with last_id appends the next page;
 * onLoadMore uses the last listed item's id as that cursor. Doit either finishes a pending delete
 * through the base class's deleteGossipid and removeGossip, or parses a page and counts entries
 * newer than the previous top item for the list's counter. pb_gossipme is shown when a request
 * starts and hidden by onLoad once a page reply is handled.
 */
package com.cn.welraria;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.welraria.adapter.GossipAdapter;
import com.cn.welraria.comm.CommMethod;
import com.cn.welraria.comm.CommValue;
import com.cn.welraria.comm.Constants;
import com.cn.welraria.comm.MAsyncHttpClient;
import com.cn.welraria.comm.UIHelper;
import com.cn.welraria.entity.GossipEntity;
import com.cn.welraria.widget.LJListView;
import com.valdeno.common.ControlApp;
import com.beltedex.welraria.R;
import com.solratro.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GossipMe extends GossipBase implements
		LJListView.IXListViewListener {
	private ProgressBar pb_gossipme;
	/**
	 * Set true by the full fetch and cleared once any reply on the list path is handled. While
	 * true, Doit clears the list before adding to it and onLoadMore requests nothing.
	 */
	private boolean isneedclear=false;
	private long lastupdatetime;
	public static boolean firstRefresh=false;
	/**
	 * Before each merge this holds the first item's gossip id, or -1 when the list is empty;
	 * countupdate is the number of reply entries with a larger id.
	 */
	private int latestid=-1;
	private int countupdate=0;
	public MyProgressDialog myprogressDialog;
	
	/**
	 * The views are looked up here, so init must run after setContentView in onCreate. The adapter
	 * wraps the inherited gossipList, and this activity becomes the list's refresh and load-more
	 * listener. mHandler is created before the first request so that later refresh and load-more
	 * posts have a handler.
	 */
	private void init() {
		myprogressDialog=new MyProgressDialog(GossipMe.this);
		usercode=ControlApp.getApplication().getUserCode();
		pb_gossipme = (ProgressBar) findViewById(R.id.pb_gossipme);
		ly_nodata=(LinearLayout) findViewById(R.id.ly_nodata);
		nodata_promt=(TextView) findViewById(R.id.nodata_promt);
		
		mListView = (LJListView) findViewById(R.id.xLJListView);
		mListView.setPullLoadEnable(true, "共五条数据");
		msgAdapter = new GossipAdapter(this,gossipList);
		mListView.setAdapter(msgAdapter);
		mListView.setPullRefreshEnable(true);
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnCreateContextMenuListener(MenuLis);
		mListView.setOnItemClickListener(itemClickListener);
		mHandler = new Handler();
		getMyGossip();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Called before super.onCreate and setContentView, since Android accepts window features
		// only before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.l_sc_gossipme);
		init();
	}
    
	private void getMyGossip() {
		// Full reload: last_id is left empty, and isneedclear makes Doit replace the list with the
		// reply.
		pb_gossipme.setVisibility(View.VISIBLE);
	   	lastupdatetime=System.currentTimeMillis()/1000;
		MAsyncHttpClient client =new MAsyncHttpClient(GossipMe.this);
		isneedclear = true;
		client.addParams("amount", "7");
		client.addParams("last_id", "");
		client.setUrl(Constants.GETMYGOSSIP_URL);
		client.setProgressneedshow(false);
		client.start();
	}

	/**
	 * Requests the page after last_id and appends it. isneedclear is shared, so onLoadMore asks for
	 * no page while a refresh is under way.
	 */
	private void getMyGossip(int last_id) {
		pb_gossipme.setVisibility(View.VISIBLE);
		// The time is taken when the request starts, so the label set by onLoad shows when data
		// was asked for, not when it arrived.
		lastupdatetime=System.currentTimeMillis()/1000;
		MAsyncHttpClient client =new MAsyncHttpClient(GossipMe.this);
		isneedclear = false;
		client.addParams("amount", "7");
		client.addParams("last_id", last_id + "");
		client.setUrl(Constants.GETMYGOSSIP_URL);
	    client.setProgressneedshow(false);
		client.start();
					}
	private void ShowNoDataBG() {
		if (msgAdapter.getCount() <= 0) {
			ly_nodata.setVisibility(View.VISIBLE);
		} else {
			ly_nodata.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(CommMethod.friendly_time(this, lastupdatetime));
		ShowNoDataBG();
		// Reached for page replies of any status, so the bar is hidden after failures as well.
		pb_gossipme.setVisibility(View.GONE);
	}
	@Override
	public void onRefresh() {
		mHandler.post(new Runnable() {
			public void run() {
				getMyGossip();
			}
		});
	}

	@Override
	public void onLoadMore() {
		mHandler.post(new Runnable() {
			public void run() {
				// A refresh under way replaces the list, so no page is added to it meanwhile.
				if (isneedclear) {
					mListView.stopLoadMore();
					return;
				}
				// An empty list falls back to a full fetch. Otherwise the last item's id is the
				// cursor: a list ending in id 12 asks for the entries after 12.
				int len = msgAdapter.getCount();
				if (len <= 0) {
					getMyGossip();
				} else {
					int last_id = msgAdapter.getItem(len - 1).getGossip_id();
					getMyGossip(last_id);
				}
			}
		});
	}

	@Override
	public void Doit(String ReturnConnection, int status) {
		// Delete reply: the entry leaves the list only for status 200, ret "0" and a recorded id.
		// Both delete fields are reset either way, and this path does not call onLoad, so the
		// progress bar stays as it was.
		if(isGossipDelete) {
			try {
				if(200 == status && new JSONObject(ReturnConnection).get("ret").toString().equals("0") && -1 != deleteGossipid ) {
					Log.d("recv",ReturnConnection );
					removeGossip(deleteGossipid);
				}
			}catch(JSONException e) {
				e.printStackTrace();
				Log.d("json error", getClass().toString());
			}
			deleteGossipid = -1; //#clear deleteGossipid
			isGossipDelete = false;
		} else {
			if (200 == status) {
				JSONObject jb = null;
				try {
					jb = new JSONObject(ReturnConnection);
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("json prase error", "String to json error : " + getClass());
				}
				if (jb != null) {
					try {
						if (jb.get("ret").toString().equals("0")) {
							List<GossipEntity> tmpGossips = new ArrayList<GossipEntity>();
							JSONObject resultjson = new JSONObject(jb.get("result").toString());
							JSONArray gossip = new JSONArray(resultjson.get("gossip").toString());
							
							// Read before the list is cleared, so a refresh is compared against
							// the old top item. An old top id of 40 with reply ids 45, 42 and 38
							// gives a count of 2. With an empty list latestid is -1, so every
							// non-negative id counts.
							if (msgAdapter.getCount() > 0) {
								latestid = msgAdapter.getItem(0).getGossip_id();
							}
							else {
								latestid=-1;
							}
							countupdate=0;
							
							// count entries newer than the newest one already listed
							for (int i = 0; i < gossip.length(); i++) {
								JSONObject myjObject = gossip.getJSONObject(i);
								GossipEntity gossipEntity = GossipEntity.parse(myjObject);
								tmpGossips.add(gossipEntity);
								if(gossipEntity.getGossip_id() > latestid)
									countupdate++;
							}
						    
							// Clearing only after parsing has succeeded means a reply that fails
							// to parse leaves the old list on screen.
							if (isneedclear) {
								msgAdapter.clearList();
								isneedclear = false;
							}
							msgAdapter.addAllGossip(tmpGossips);
							msgAdapter.updateGossip();         
						      mListView.setCount(countupdate+"");
							// JSON null turns into the string "null", so the shared
							// CommValue.myGossip_last_id is updated only when the server sends a
							// value.
							if (!resultjson.get("last_id").toString().equals("null"))
								CommValue.myGossip_last_id = (Integer) resultjson.get("last_id");
						} else {
							// On a nonzero ret, result carries the text shown in the toast.
							UIHelper.myToast(this, jb.get("result").toString(), Toast.LENGTH_LONG);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Log.e("error", "String to json error" + getClass());
					}
				}
			}
			// Hides the progress bar and stops the headers for any status; any reply ends a refresh.
			isneedclear = false;
			onLoad();
		}
	}
}
